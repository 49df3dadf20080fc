/*
 * Turns one View click into a screen action: closing a dialog, opening the product-category or
 * cart screen, scrolling a product page to its reviews, validating and submitting a shipping form,
 * forwarding a list-row click, retrying an app list, or raising a title-bar menu click. The
 * shipping branch does the most. It clears field errors, checks required fields in order, and
 * builds a Shipping from the typed form, the profile's billing address or the locally saved
 * billing address. It then either saves that address on the device and opens the address screen,
 * or sends it to the account through the view model.
 */
package app.ui.fragments

import adapters.ItemAdapter.ItemHolder
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import app.h.k.l.z.android.R
import android.util.Log
import databinding.FragmentProductDetailsBinding
import databinding.FragmentShippingDetailsBinding
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.userProfile.Shipping
import com.appmysite.baselibrary.myapp.AMSMyAppsView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import androidx.lifecycle.viewModelScope
import extensions.showToast
import kotlinx.coroutines.launch
import viewmodel.ShippingDetailsViewModel

/**
 * Routes clicks for several screens; action picks the branch and the type target is cast to. A
 * mismatched action and target throws ClassCastException on click. Any action outside 0..6 is
 * treated as a title-bar click.
 */
class ClickDispatcher(private val target: Any, private val action: Int) :
    android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (action) {
            0 -> (target as AlertDialog).dismiss()
            1 -> {
                (target as DashboardFragment)
                val fragment = ProductCategoryFragment()
                val bundle = Bundle()
                // A null anywhere in the api_version_info chain makes the interpolated value read
                // "null?category=".
                bundle.putString(
                    "category_url",
                    "${target.defaultData.api_version_info?.api_ams_wc_get_all_categories?.apiUrl}?category="
                )
                bundle.putString("category_title", "Product Categories")
                fragment.arguments = bundle
                target.openFragment(fragment)
            }
            2 -> {
                (target as ProductDetailFragment)
                val binding: FragmentProductDetailsBinding = target.binding
                // Scrolling happens only while the reviews section is shown; otherwise the click
                // does nothing.
                if (binding.llReviews.visibility == View.VISIBLE) {
                    // Adds the top of reviewsTitle's grandparent to reviewsTitle's own top, e.g.
                    // 1200 + 40 gives a target of 1240.
                    val targetY = (binding.reviewsTitle.parent.parent as View).top + binding.reviewsTitle.top
                    // The third argument is the scroll duration, 2000 milliseconds.
                    binding.scrollView.smoothScrollTo(
                        0,
                        targetY,
                        2000
                    )
                }
            }
            3 -> {

                (target as ShippingDetailsFragment)

                val binding: FragmentShippingDetailsBinding =
                    target.binding

                // Errors are reset first so that a message left by an earlier click is gone once
                // that field is filled.
                binding.tilFirstName.error = ""
                binding.tilLastName.error = ""
                binding.tilCountry.error = ""
                binding.tilAddress.error = ""
                binding.tilCity.error = ""
                binding.tilState.error = ""
                binding.tilZipcode.error = ""

                var inputsValid = true

                // When the form is hidden, no field is checked and inputsValid stays true.
                if (binding.clShippingFormParent.isVisible) {

                    // The else-if chain stops at the first empty field, so only one error shows
                    // per click; e.g. with both names filled and the country empty, only
                    // tilCountry gets a message.
                    if (binding.etFirstName.text.isNullOrEmpty()) {
                        inputsValid = false
                        binding.tilFirstName.error =
                            target.getString(R.string.first_name)
                    } else if (binding.etLastName.text.isNullOrEmpty()) {
                        inputsValid = false
                        binding.tilLastName.error =
                            target.getString(R.string.last_name)
                    } else if (binding.tvCountry.text.isNullOrEmpty()) {
                        inputsValid = false
                        binding.tilCountry.error =
                            target.getString(R.string.shipping_country)
                    } else if (binding.etAddressOne.text.isNullOrEmpty()) {
                        inputsValid = false
                        binding.tilAddress.error =
                            target.getString(R.string.enter_shipping_address)
                    } else if (binding.etCity.text.isNullOrEmpty()) {
                        inputsValid = false
                        binding.tilCity.error =
                            target.getString(R.string.shipping_city)
                    } else if (binding.tvState.text.isNullOrEmpty()) {
                        inputsValid = false
                        binding.tilState.error =
                            target.getString(R.string.shipping_state)
                    } else if (binding.etPostal.text.isNullOrEmpty()) {
                        inputsValid = false
                        binding.tilZipcode.error =
                            target.getString(R.string.billing_zipcode)
                    }
                }
                if (inputsValid) {


                    // The address comes from one of three sources: the typed form when
                    // useEnteredAddress is set, else the signed-in user's profile billing address
                    // when not coming from the cart, else the locally saved billing address.
                    if (target.useEnteredAddress) {

                        // Country and state start as the typed text and are replaced by codes only
                        // when a case-insensitive name match exists. For example, "india" matching
                        // a country named "India" with code "IN" yields "IN", while an unmatched
                        // name is sent as typed.
                        var countryCode = binding.tvCountry.text.toString()
                        val countries = target.mainCountriesList
                        var stateCode: String = binding.tvState.text.toString()


                        var matchingCountries = countries.filter {
                            it.name.equals(
                                binding.tvCountry.text.toString(),
                                ignoreCase = true
                            )
                        }
                        if (matchingCountries.isNotEmpty()) {

                            // If several countries share the name, only the first is used, and
                            // states are searched only within that country.
                            val country = matchingCountries.first()
                            countryCode = country.code

                            val matchingStates = country.states.filter {
                                it.name.equals(
                                    binding.tvState.text.toString(),
                                    ignoreCase = true
                                )
                            }

                            if (matchingStates.isNotEmpty()) {
                                stateCode = matchingStates.first().code
                            }

                        }

                        target.shippingDetails =
                            Shipping(
                                address_1 = "${binding.etAddressOne.text}",
                                address_2 = "${binding.etAddressTwo.text}",
                                city = "${binding.etCity.text}",
                                company = "${binding.etCompany.text}",
                                country = countryCode,
                                first_name = "${binding.etFirstName.text}",
                                last_name = "${binding.etLastName.text}",
                                postcode = "${binding.etPostal.text}",
                                state = stateCode
                            )


                    } else if (target.loginData != null && !target.fromCartScreen) {

                        // take the billing address of the user profile
                        if (ApiData.instance == null) {
                            // ApiData.instance is created on demand here and in each later branch
                            // that uses it.
                            ApiData.instance = ApiData()
                        }

                        val userDataResult =
                            ApiData.instance!!.getUserProfileData(target.requireContext())

                        // If the profile or its billing block is null, shippingDetails keeps
                        // whatever value it held before this click.
                        if (userDataResult != null) {
                            val userData = userDataResult
                            userData?.billing?.let {
                                target.shippingDetails = Shipping(
                                    address_1 = it.address_1,
                                    address_2 = it.address_2,
                                    city = it.city,
                                    company = it.company,
                                    country = it.country,
                                    first_name = it.first_name,
                                    last_name = it.last_name,
                                    postcode = it.postcode,
                                    state = it.state
                                )
                            }
                        }

                    } else {
                        // take the locally saved billing address

                        if (ApiData.instance == null) {
                            ApiData.instance = ApiData()
                        }

                        val billing =
                            ApiData.instance!!.getLocalBillingData(target.requireContext())

                        // A null local billing record likewise leaves shippingDetails as it was.
                        billing?.let {
                            target.shippingDetails = Shipping(
                                address_1 = it.address_1,
                                address_2 = it.address_2,
                                city = it.city,
                                company = it.company,
                                country = it.country,
                                first_name = it.first_name,
                                last_name = it.last_name,
                                postcode = it.postcode,
                                state = it.state
                            )
                        }
                    }


                    // If no source set shippingDetails and none was set earlier, the generic error
                    // toast is shown instead.
                    if (target.shippingDetails != null) {


                        Log.d(
                            ShippingDetailsFragment::class.java.name,
                            "shipping details are --------------- ${target.shippingDetails}"
                        )

                        //open add address screen
                        if (target.fromCartScreen) {

                            // From the cart, the address is saved on the device and the address
                            // screen opens with from_cart_screen passed on; nothing is sent to the
                            // server here.
                            if (ApiData.instance == null) {
                                ApiData.instance = ApiData()
                            }

                            ApiData.instance!!.saveLocalShippingData(
                                target.requireContext(),
                                target.shippingDetails!!
                            );

                            val fragment = AddressFragment()
                            val bundle = Bundle()
                            bundle.putBoolean(
                                "from_cart_screen",
                                target.fromCartScreen
                            )
                            fragment.arguments = bundle

                            target.openFragment(fragment)


                        } else {

                            //save address in account -----
                            if (target.loginData != null) {


                                // Outside the cart, the address is sent to the account only for a
                                // signed-in user; with no loginData the click ends after logging.
                                target.binding.progressBar.visibility =
                                    View.VISIBLE;

                                val viewModel: ShippingDetailsViewModel =
                                    target.presenter

                                // Requires the profile API URL: the !! throws NullPointerException
                                // when any link of this chain is null.
                                val customerApi =
                                    target.defaultData?.api_version_info?.api_ams_wc_get_user_profile?.apiUrl!!

                                // Joins token type and access token with a space, e.g. "Bearer"
                                // and "abc" give "Bearer abc".
                                val token =
                                    "${target.loginData!!.token_type} ${target.loginData!!.access_token}";

                                val fields: MutableMap<String, Any> = HashMap();
                                // The request body carries the address under the single key
                                // "shipping".
                                fields["shipping"] = target.shippingDetails!!


                                // saveShippingDetails runs in the view model's coroutine scope, so
                                // it is cancelled if that view model is cleared.
                                viewModel.viewModelScope.launch {
                                    viewModel.saveShippingDetails(
                                        customerApi,
                                        token,
                                        fields
                                    );
                                }
                            }

                        }

                    } else {
                        target.requireContext().showToast(
                            target.getString(R.string.some_error_occured)
                        )
                    }

                }

            }
            4 -> {

                (target as ItemHolder)
                val view = target.clickableView
                // A visible clickableView receives the click. Otherwise actionButton is disabled
                // and nothing else happens.
                if (view.visibility == View.VISIBLE) {
                    view.performClick()
                } else {
                    target.actionButton.isEnabled = false
                }
            }
            5 -> {
                (target as AMSMyAppsView)
                // The progress bar is shown before the retry request; with no listener set, only
                // the progress bar changes.
                target.progressBar.visibility = View.VISIBLE
                target.myAppsListener?.onRetry()
            }
            6 -> {
                // The dashboard's cart section "more" opens the cart.
                (target as DashboardFragment).openFragment(CartFragment())
            }
            else -> {
                (target as AMSTitleBar)
                // Exceptions thrown by the listener are printed and swallowed, so a failing
                // listener does not propagate out of onClick.
                try {
                    target.titleBarListener?.onTitleBarLeftClick(AMSTitleBar.TitleBarOptions.MENU)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
