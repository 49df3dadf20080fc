/*
 * Shows a customer's billing and shipping addresses and, when opened from the cart, sets up the
 * account choice and the continue step of checkout. onViewCreated drives it all. It loads cached
 * defaults, settings and login data from ApiData and lays out the checkout controls from the
 * account settings. It binds the cached profile, then the locally saved entries when opened from
 * the cart, and starts a profile fetch for a logged-in user. It derives and saves the allowed
 * billing and shipping country lists, then observes the presenter's LiveData and the activity-wide
 * refresh trigger to save results and rebind. bindAddresses and bindLocalAddresses share one rule
 * for formatting names and the comma-joined address line, and fromCartScreen, read from the
 * arguments, switches between checkout and plain profile behaviour.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBindings
import app.api.ApiService
import app.api.Result
import app.viewmodel.BaseFragment
import app.data.AddressRepository
import databinding.AddressBinding
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import com.appmysite.baselibrary.titlebar.TitleBarListener
import di.ServiceLocator
import app.h.k.l.z.android.ui.activities.HomeActivity
import utils.PriceFormatter
import viewmodel.AddressViewModel
import viewmodel.CheckoutViewModel
import viewmodel.getUserProfileData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson

/**
 * The address screen: the profile's billing and shipping addresses with their edit actions; from
 * the cart, also the create- or update-account choice and the continue to payment.
 */
class AddressFragment: BaseFragment<AddressViewModel, AddressBinding, AddressRepository>() {
    /**
     * Scoped to the activity, so showCreateAccount, refreshTrigger and goToPayment belong to a
     * view model shared with the activity's other fragments, not to this screen alone.
     */
    private val viewModel: CheckoutViewModel by activityViewModels()
    /**
     * Set at the start of onViewCreated; every later use (the checkout settings, the profile URL,
     * the continue click) relies on that assignment having run first.
     */
    private lateinit var defaultData: DefaultData
    private var settingsData: SettingsData? = null
    /**
     * Filled only when the shared preferences say the user is logged in; a non-null value here is
     * what starts the remote profile fetch.
     */
    private var loginData: LoginData? = null
    /**
     * Read from the from_cart_screen argument in onViewCreated; stays false when there are no
     * arguments or the key is absent.
     */
    var fromCartScreen: Boolean =  false
    /**
     * One flag serves both the create-account and the update-account ticks; the layout logic shows
     * at most one of those rows at a time, so the two click listeners always refer to the visible
     * row.
     */
    private var updateAccountSelected: Boolean =  false

    /**
     * requireActivity throws when the fragment is not attached, so this is only valid while
     * attached.
     */
    override fun getFragmentApplication(): Application = requireActivity().application

    /** The cart screen under this one: its views are the ones the from-cart continue switches back. */
    private val cartBinding get() = parentFragmentManager.fragments.filterIsInstance<CartFragment>().last().binding

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): AddressBinding {
        // Inflated without attaching to the container; the root must be a FrameLayout, or the cast
        // when building the binding fails with ClassCastException.
        val view = inflater.inflate(R.layout.fragment_address, container, false)
        // Every required child view is looked up; the first missing one is reported by its id
        var missingId = R.id.ams_button
        // Each return@run leaves this block early with missingId still naming the view just
        // sought, so control falls through to the throw below; only a complete set of views
        // reaches the return inside, which returns from createBinding itself because run is
        // inline.
        run {
            val amsButton = ViewBindings.findChildViewById<AMSButtonView>(view, missingId) ?: return@run
            missingId = R.id.ams_title_bar
            val amsTitleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, missingId) ?: return@run
            missingId = R.id.cl_billing_parent
            // Looked up only to require its presence; the binding is not given this view, and the
            // same holds for every lookup below whose result is not stored.
            ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.cl_button_action
            val clButtonAction = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.cl_create_account
            val clCreateAccount = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.cl_shipping_parent
            ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.cl_update_account
            val clUpdateAccount = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.iv_create_account
            val ivCreateAccount = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.iv_edit_billing
            val ivEditBilling = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.iv_edit_shipping
            val ivEditShipping = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.iv_update_account
            val ivUpdateAccount = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.progress_bar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, missingId) ?: return@run
            missingId = R.id.tv_billing_address
            val tvBillingAddress = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_billing_company
            val tvBillingCompany = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_billing_email
            val tvBillingEmail = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_billing_header
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_billing_name
            val tvBillingName = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_billing_phone
            val tvBillingPhone = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_create_account
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_shipping_address
            val tvShippingAddress = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_shipping_company
            val tvShippingCompany = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_shipping_email
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_shipping_header
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_shipping_name
            val tvShippingName = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_update_account
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            // Arguments are positional, so this order must match AddressBinding's constructor;
            // swapping two views of the same type would still compile but bind the wrong view.
            return AddressBinding(
                view as FrameLayout,
                amsButton,
                amsTitleBar,
                clButtonAction,
                clCreateAccount,
                clUpdateAccount,
                ivCreateAccount,
                ivEditBilling,
                ivEditShipping,
                ivUpdateAccount,
                progressBar,
                tvBillingAddress,
                tvBillingCompany,
                tvBillingEmail,
                tvBillingName,
                tvBillingPhone,
                tvShippingAddress,
                tvShippingCompany,
                tvShippingName
            )
        }
        // getResourceName gives the package:id/name form of the numeric id, so the message names
        // the absent view, for example tv_billing_phone.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun createPresenter(): AddressRepository {
        // The located service is cast to ApiService; an object of any other type fails here with
        // ClassCastException.
        return AddressRepository(ServiceLocator.get(apiClient) as ApiService)
    }

    override fun getViewModelClass(): Class<AddressViewModel> {
        return AddressViewModel::class.java
    }

    /**
     * Fills the billing and shipping views from a profile; a null profile, or a null billing or
     * shipping part, leaves those views untouched. Views are only ever switched to VISIBLE here,
     * so an empty field keeps whatever state the view already had from the layout or an earlier
     * bind. Billing shows email, name, company, phone and address; shipping shows name, company
     * and address.
     */
    private fun bindAddresses(userProfileData: UserProfileData?){
        binding.apply {
            userProfileData?.billing?.let { billingAddress ->
                if (billingAddress.email.isNotEmpty()) {
                    tvBillingEmail.visibility = View.VISIBLE
                    tvBillingEmail.text = billingAddress.email
                }
                // Name rule: first and last name joined by a space when both are set, otherwise
                // whichever one is non-empty; with both empty the name view is not touched.
                if (billingAddress.first_name.isNotEmpty()) {
                    tvBillingName.visibility = View.VISIBLE
                    tvBillingName.text =
                        if (billingAddress.last_name.isNotEmpty()) {
                            billingAddress.first_name.plus(" ").plus(billingAddress.last_name)
                        } else {
                            billingAddress.first_name
                        }
                } else if (billingAddress.last_name.isNotEmpty()) {
                    tvBillingName.visibility = View.VISIBLE
                    tvBillingName.text = billingAddress.last_name
                }
                if (billingAddress.company.isNotEmpty()) {
                    tvBillingCompany.visibility = View.VISIBLE
                    tvBillingCompany.setText(billingAddress.company)
                }
                if (billingAddress.phone.isNotEmpty()) {
                    tvBillingPhone.visibility = View.VISIBLE
                    tvBillingPhone.setText(billingAddress.phone)
                }
                // PriceFormatter.checkAddress decides from the six parts whether an address line
                // is shown at all; the line itself is then built only from the parts that are
                // non-empty.
                if (PriceFormatter.checkAddress(billingAddress.address_1, billingAddress.address_2, billingAddress.city, billingAddress.state, billingAddress.country, billingAddress.postcode)) {
                    tvBillingAddress.visibility = View.VISIBLE
                    // Each later part is appended as a comma separator plus the value, so an empty
                    // first line leaves a leading separator that is stripped at the end. Example:
                    // address_1 empty, address_2 "Flat 2", city "Leeds", postcode "LS1" builds ",
                    // Flat 2, Leeds, LS1", which becomes "Flat 2, Leeds, LS1".
                    var address = ""

                    if (billingAddress.address_1.isNotEmpty()) {
                        address += billingAddress.address_1
                    }
                    if (billingAddress.address_2.isNotEmpty()) {
                        address += ", ".plus(billingAddress.address_2)
                    }
                    if (billingAddress.city.isNotEmpty()) {
                        address += ", ".plus(billingAddress.city)
                    }

                    // The raw codes are the fallback: they are shown as stored when no country, or
                    // no state within that country, matches.
                    var country = billingAddress.country
                    var state = billingAddress.state

                    // Creates the shared ApiData instance when it is still null; the same guard
                    // comes before every ApiData access in this file.
                    if (ApiData.instance == null)
                        ApiData.instance = ApiData()
                    val allCountries = ApiData.getAllCountries(requireContext())

                    // Codes match case-insensitively, so a stored "de" finds an entry coded "DE"
                    // and that entry's name replaces the code; the state is then looked up only
                    // among that country's states, and the first match wins.
                    val countryInfo = allCountries.filter { it.code.equals(billingAddress.country, true)}
                    if (countryInfo.isNotEmpty()) {
                        country = countryInfo.first().name
                        val statesCodes = countryInfo.first().states.filter { it.code.equals(billingAddress.state, true) }
                        if (statesCodes.isNotEmpty())
                            state = statesCodes.first().name
                    }
                    // The emptiness test is on the stored state code, while the appended text is
                    // the resolved state name or, failing a match, that code.
                    if (billingAddress.state.isNotEmpty()) {
                        address += ", ".plus(state
                        ) }

                    if (billingAddress.country.isNotEmpty()) {
                        address += ", ".plus(country)
                    }
                    if (billingAddress.postcode.isNotEmpty()) {
                        address += ", ".plus(billingAddress.postcode)
                    }
                    // replaceFirst removes only the leading separator; the separators between
                    // parts stay.
                    if (address.startsWith(", "))
                        address = address.replaceFirst(", ", "")

                    tvBillingAddress.text = address
                }
            }
            // Same steps as billing above, without the email and phone lines.
            userProfileData?.shipping?.let { shippingAddress ->
                if (shippingAddress.first_name.isNotEmpty()) {
                    tvShippingName.visibility = View.VISIBLE
                    tvShippingName.text =
                        if (shippingAddress.last_name.isNotEmpty()) {
                            shippingAddress.first_name.plus(" ").plus(shippingAddress.last_name)
                        } else {
                            shippingAddress.first_name
                        }
                } else if (shippingAddress.last_name.isNotEmpty()) {
                    tvShippingName.visibility = View.VISIBLE
                    tvShippingName.text = shippingAddress.last_name
                }
                if (shippingAddress.company.isNotEmpty()) {
                    tvShippingCompany.visibility = View.VISIBLE
                    tvShippingCompany.setText(shippingAddress.company)
                }
                // Same checkAddress gate and part order as billing: first line, second line, city,
                // state, country, postcode.
                if (PriceFormatter.checkAddress(shippingAddress.address_1, shippingAddress.address_2, shippingAddress.city, shippingAddress.state, shippingAddress.country, shippingAddress.postcode)) {
                    tvShippingAddress.visibility = View.VISIBLE
                    var address = ""

                    if (shippingAddress.address_1.isNotEmpty()) {
                        address += shippingAddress.address_1
                    }
                    if (shippingAddress.address_2.isNotEmpty()) {
                        address += ", ".plus(shippingAddress.address_2)
                    }
                    if (shippingAddress.city.isNotEmpty()) {
                        address += ", ".plus(shippingAddress.city)
                    }

                    var country = shippingAddress.country
                    var state = shippingAddress.state

                    if (ApiData.instance == null)
                        ApiData.instance = ApiData()
                    val allCountries = ApiData.getAllCountries(requireContext())

                    val countryInfo = allCountries.filter { it.code.equals(shippingAddress.country, true)}
                    if (countryInfo.isNotEmpty()) {
                        country = countryInfo.first().name
                        val statesCodes = countryInfo.first().states.filter { it.code.equals(shippingAddress.state, true) }
                        if (statesCodes.isNotEmpty())
                            state = statesCodes.first().name
                    }
                    if (shippingAddress.state.isNotEmpty()) {
                        address += ", ".plus(state
                        ) }

                    if (shippingAddress.country.isNotEmpty()) {
                        address += ", ".plus(country)
                    }
                    if (shippingAddress.postcode.isNotEmpty()) {
                        address += ", ".plus(shippingAddress.postcode)
                    }
                    if (address.startsWith(", "))
                        address = address.replaceFirst(", ", "")

                    tvShippingAddress.text = address
                }
            }
        }
    }

    /**
     * The locally saved billing and shipping entries (a guest's, or the checkout's), bound by the
     * same show-only-when-non-empty rule as bindAddresses.
     */
    private fun bindLocalAddresses() {
        // Reads both entries from local storage on each call; a null entry leaves its views as
        // they were, while each non-empty field overwrites any text the profile bind set.
        binding.apply {
            if (ApiData.instance == null)
                ApiData.instance = ApiData()
            val billing = ApiData.getLocalBillingData(
                requireContext()
            )
            // Billing here uses the same show-when-non-empty rules and address assembly as
            // bindAddresses, including the case-insensitive country and state lookup.
            if (billing != null) {
                if (billing.email.isNotEmpty()) {
                    tvBillingEmail.visibility = View.VISIBLE
                    tvBillingEmail.text = billing.email
                }
                if (billing.first_name.isNotEmpty()) {
                    tvBillingName.visibility = View.VISIBLE
                    tvBillingName.text =
                        if (billing.last_name.isNotEmpty()) {
                            billing.first_name.plus(" ").plus(billing.last_name)
                        } else {
                            billing.first_name
                        }
                } else if (billing.last_name.isNotEmpty()) {
                    tvBillingName.visibility = View.VISIBLE
                    tvBillingName.text = billing.last_name
                }
                if (billing.company.isNotEmpty()) {
                    tvBillingCompany.visibility = View.VISIBLE
                    tvBillingCompany.setText(billing.company)
                }
                if (billing.phone.isNotEmpty()) {
                    tvBillingPhone.visibility = View.VISIBLE
                    tvBillingPhone.setText(billing.phone)
                }
                if (PriceFormatter.checkAddress(billing.address_1, billing.address_2, billing.city, billing.state, billing.country, billing.postcode)) {
                    tvBillingAddress.visibility = View.VISIBLE
                    var address = ""

                    if (billing.address_1.isNotEmpty()) {
                        address += billing.address_1
                    }
                    if (billing.address_2.isNotEmpty()) {
                        address += ", ".plus(billing.address_2)
                    }
                    if (billing.city.isNotEmpty()) {
                        address += ", ".plus(billing.city)
                    }

                    var country = billing.country
                    var state = billing.state

                    if (ApiData.instance == null)
                        ApiData.instance = ApiData()
                    val allCountries = ApiData.getAllCountries(requireContext())

                    val countryInfo = allCountries.filter { it.code.equals(billing.country, true)}
                    if (countryInfo.isNotEmpty()) {
                        country = countryInfo.first().name
                        val statesCodes = countryInfo.first().states.filter { it.code.equals(billing.state, true) }
                        if (statesCodes.isNotEmpty())
                            state = statesCodes.first().name
                    }
                    if (billing.state.isNotEmpty()) {
                        address += ", ".plus(state
                        ) }

                    if (billing.country.isNotEmpty()) {
                        address += ", ".plus(country)
                    }
                    if (billing.postcode.isNotEmpty()) {
                        address += ", ".plus(billing.postcode)
                    }
                    if (address.startsWith(", "))
                        address = address.replaceFirst(", ", "")

                    tvBillingAddress.text = address
                }
            }

            if (ApiData.instance == null)
                ApiData.instance = ApiData()
            val shipping = ApiData.getLocalShippingData(
                requireContext()
            )

            // Shipping likewise shows only name, company and address.
            if (shipping != null) {
                if (shipping.first_name.isNotEmpty()) {
                    tvShippingName.visibility = View.VISIBLE
                    tvShippingName.text =
                        if (shipping.last_name.isNotEmpty()) {
                            shipping.first_name.plus(" ").plus(shipping.last_name)
                        } else {
                            shipping.first_name
                        }
                } else if (shipping.last_name.isNotEmpty()) {
                    tvShippingName.visibility = View.VISIBLE
                    tvShippingName.text = shipping.last_name
                }
                if (shipping.company.isNotEmpty()) {
                    tvShippingCompany.visibility = View.VISIBLE
                    tvShippingCompany.setText(shipping.company)
                }
                if (PriceFormatter.checkAddress(shipping.address_1, shipping.address_2, shipping.city, shipping.state, shipping.country, shipping.postcode)) {
                    tvShippingAddress.visibility = View.VISIBLE
                    var address = ""

                    if (shipping.address_1.isNotEmpty()) {
                        address += shipping.address_1
                    }
                    if (shipping.address_2.isNotEmpty()) {
                        address += ", ".plus(shipping.address_2)
                    }
                    if (shipping.city.isNotEmpty()) {
                        address += ", ".plus(shipping.city)
                    }

                    var country = shipping.country
                    var state = shipping.state

                    if (ApiData.instance == null)
                        ApiData.instance = ApiData()
                    val allCountries = ApiData.getAllCountries(requireContext())

                    val countryInfo = allCountries.filter { it.code.equals(shipping.country, true)}
                    if (countryInfo.isNotEmpty()) {
                        country = countryInfo.first().name
                        val statesCodes = countryInfo.first().states.filter { it.code.equals(shipping.state, true) }
                        if (statesCodes.isNotEmpty())
                            state = statesCodes.first().name
                    }
                    if (shipping.state.isNotEmpty()) {
                        address += ", ".plus(state
                        ) }

                    if (shipping.country.isNotEmpty()) {
                        address += ", ".plus(country)
                    }
                    if (shipping.postcode.isNotEmpty()) {
                        address += ", ".plus(shipping.postcode)
                    }
                    if (address.startsWith(", "))
                        address = address.replaceFirst(", ", "")

                    tvShippingAddress.text = address
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before anything else in this method, because defaultData is lateinit and later
        // code here reads it.
        if (ApiData.instance == null)
            ApiData.instance = ApiData()
        defaultData = ApiData.getDefaultData(requireContext())

        if (ApiData.instance == null)
            ApiData.instance = ApiData()
        settingsData = ApiData.getSettingsData(requireContext())
        // Login state is a boolean in the private CMS_SHARED_PREFERENCES store, false when never
        // written; later checks read the same key again instead of this local.
        val sharedPref = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        val isLoggedIn = sharedPref.getBoolean("isLoggedIn", false)
        if (isLoggedIn) {
            if (ApiData.instance == null)
                ApiData.instance = ApiData()
            // Loaded once per view creation; a login that happens while this view exists does not
            // fill it.
            loginData = ApiData.getLoginData(requireContext())
        }

        binding.apply {
            amsTitleBar.apply {
                setTitleBarHeading(getString(R.string.myaddress))
                setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
                setTitleBarListener(object : TitleBarListener {
                    override fun onSearchTextChanged(text: String) {}
                    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
                        handleLeftButtonClick(option, this@AddressFragment)
                    }

                })
            }

            val args = arguments
            if (args != null) {
                fromCartScreen = args.getBoolean("from_cart_screen")
            }

            // Checkout mode: the continue bar is shown, and the create and update account rows are
            // chosen from the store's account settings.
            if (fromCartScreen) {
                clButtonAction.visibility = View.VISIBLE

                //checkout settings
                var createAccountEnabled: Boolean = false
                var guestCheckoutOption: Boolean = false
                var updateProfileOnCheckoutEnabled: Boolean = false
                // Each recognised setting id sets its flag to true only for the exact value "yes";
                // other ids are ignored, and a null settings list leaves all three flags false.
                defaultData.account_settings?.forEach { setting ->
                    when (setting.id) {
                        "woocommerce_enable_signup_and_login_from_checkout" -> {
                            updateProfileOnCheckoutEnabled = setting.value == "yes"
                        }
                        "woocommerce_enable_checkout_login_reminder" -> {
                            createAccountEnabled = setting.value == "yes"
                        }
                        "woocommerce_enable_guest_checkout" -> {
                            guestCheckoutOption = setting.value == "yes"
                        }

                    }
                }

                var showLoginForm: Boolean = false
                var isProfileUpdateEnable: Boolean = false
                var createAccountChecked: Boolean = false
                // Maps the three flags onto the form state. Example: guest checkout off with the
                // signup-and-login flag on takes the last branch, so showLoginForm is true and a
                // logged-out user is asked to create an account. Combinations that match no
                // branch, such as all three off, keep all three results false.
                if (createAccountEnabled && guestCheckoutOption && updateProfileOnCheckoutEnabled) {
                    showLoginForm = false
                    isProfileUpdateEnable = true
                    createAccountChecked = true
                } else if (createAccountEnabled && guestCheckoutOption && !updateProfileOnCheckoutEnabled){
                    showLoginForm = false
                    isProfileUpdateEnable = false
                    createAccountChecked = false
                } else if (!createAccountEnabled && guestCheckoutOption && updateProfileOnCheckoutEnabled){
                    showLoginForm = false
                    isProfileUpdateEnable = true
                    createAccountChecked = true
                } else if (!guestCheckoutOption && updateProfileOnCheckoutEnabled){
                    showLoginForm = true
                    isProfileUpdateEnable = false
                    createAccountChecked = true
                }

                // Written on every from-cart open, so a true left from an earlier screen is
                // cleared for a logged-in user or when no login form is needed.
                if (showLoginForm && !sharedPref.getBoolean("isLoggedIn", false)) {
                    // showCreateAccount lives on the activity-scoped view model, so its observers
                    // anywhere in the activity see this value.
                    viewModel.showCreateAccount.value = true
                }
                else
                    viewModel.showCreateAccount.value = false

                // The chain must resolve to a number: 1 shows the update toggle and any other
                // number hides it; a null anywhere along the chain makes the !! throw.
                val showUpdateToggle: Boolean = defaultData.theme?.app_settings?.checkout_settings?.show_update_profile_toogle_on_checkout?.let { it == 1 }!!

                // Row choice: with profile update enabled, a logged-in user sees only the update
                // row, and only when the toggle is on, ticked; a logged-out user sees the create
                // row, ticked or unticked by createAccountChecked. With only the toggle on, a
                // logged-in user gets the ticked update row and a logged-out user gets neither
                // row. With neither, both rows are hidden.
                if (isProfileUpdateEnable || showUpdateToggle) {
                    if (isProfileUpdateEnable) {
                        if (sharedPref.getBoolean("isLoggedIn", false)) {
                            clCreateAccount.visibility = View.GONE
                            clUpdateAccount.visibility = View.GONE
                            updateAccountSelected = false

                            if (showUpdateToggle) {
                                clUpdateAccount.visibility = View.VISIBLE
                                updateAccountSelected = true
                                //Set the default for first time
                                ivUpdateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_tick))
                            }
                        } else {
                            clCreateAccount.visibility = View.VISIBLE
                            clUpdateAccount.visibility = View.GONE

                            if (createAccountChecked) {
                                //Set the default checkbox
                                ivCreateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_tick))
                                updateAccountSelected = true
                            } else {
                                //Set the default checkbox
                                updateAccountSelected = false
                                ivCreateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.unchecked))
                            }
                        }
                    } else {
                        if (!sharedPref.getBoolean("isLoggedIn", false)) {
                            clCreateAccount.visibility = View.GONE
                            clUpdateAccount.visibility = View.GONE
                            updateAccountSelected = false
                        } else {
                            clCreateAccount.visibility = View.GONE
                            clUpdateAccount.visibility = View.VISIBLE
                            updateAccountSelected = true

                            //Set the default for first time
                            ivUpdateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_tick))
                        }
                    }
                } else {
                    clCreateAccount.visibility = View.GONE
                    clUpdateAccount.visibility = View.GONE
                }

                // Each tap flips the shared flag and swaps the drawable to match, so the icon and
                // the flag stay in step as long as the initial icon matched the initial flag, as
                // the branches above set them.
                ivCreateAccount.setOnClickListener {
                    updateAccountSelected = if (updateAccountSelected) {
                        ivCreateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.unchecked))
                        false
                    } else {
                        ivCreateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_tick))
                        true
                    }

                }

                // Same toggle for the update row, on the same flag.
                ivUpdateAccount.setOnClickListener {
                    updateAccountSelected = if (updateAccountSelected) {
                        ivUpdateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.unchecked))
                        false
                    } else {
                        ivUpdateAccount.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_tick))
                        true
                    }

                }

            } else {
                // Outside checkout none of the checkout controls appear.
                clButtonAction.visibility = View.GONE
                clCreateAccount.visibility = View.GONE
                clUpdateAccount.visibility = View.GONE
            }

            amsButton.apply {
                setButtonText(getString(R.string.continue_).uppercase())
                setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // From the cart this switches the cart screen under this one back to its
                        // cart views; with a billing address saved, its button turns into Payment
                        // and this step closes onto it.
                        if (fromCartScreen) {
                            // cartBinding is resolved again on each access and needs a
                            // CartFragment in the parent fragment manager; last() throws when
                            // there is none.
                            cartBinding.clCartBlankState.visibility = View.GONE
                            cartBinding.clCartWithItems.visibility = View.VISIBLE

                            if (ApiData.instance == null)
                                ApiData.instance = ApiData()
                            val billing = ApiData.getLocalBillingData(
                                requireActivity()
                            )
                            // Without a saved billing entry the cart views are still restored, but
                            // this screen stays open.
                            if (billing != null) {
                                // The cart's bottom button gets Payment text and a listener that
                                // calls goToPayment on the shared view model.
                                cartBinding.cartBottomView.apply {
                                    setButtonText(getString(R.string.payment))
                                    setOnClickListener(object: View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // Passes whatever the profile LiveData holds at tap
                                            // time, which is null until a fetch result has been
                                            // posted.
                                            viewModel.goToPayment(
                                                presenter.userProfileLiveData.value
                                            )
                                        }
                                    })
                                }
                                (requireActivity() as HomeActivity).removeFragment(this@AddressFragment)
                            }
                        } else {
                            // Outside checkout the presenter checks the billing address against
                            // the default data, and this screen then closes whatever that check
                            // finds.
                            presenter.checkBillingAddress(defaultData)
                            (requireActivity() as HomeActivity).removeFragment(this@AddressFragment)
                        }
                    }
                })
            }

            // Opens BillingDetailsFragment with from_cart_screen, so the edit screens know whether
            // this screen was opened from the cart.
            ivEditBilling.apply {
                setOnClickListener(ClickDispatcher2(this@AddressFragment, 0))
            }

            ivEditShipping.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The flag travels on to the shipping edit screen under the same key this
                        // screen reads.
                        val bundle = bundleOf()
                        bundle.putBoolean("from_cart_screen", fromCartScreen)
                        (requireActivity() as HomeActivity).addFragment(
                            ShippingDetailsFragment().apply { arguments = bundle },
                            true
                        )
                    }
                })
            }

            //Get User Profile
            if (ApiData.instance == null)
                ApiData.instance = ApiData()
            // The cached profile is read now, so the screen has content before any network result
            // arrives.
            val userProfileData = ApiData.getUserProfileData(requireContext())

            // Only a logged-in user triggers a fetch. It runs in the presenter's viewModelScope
            // against the profile URL from the default data, which the !! requires to be present.
            // The credential is the token type, a space and the access token, e.g. type "Bearer"
            // and token "abc" give "Bearer abc".
            loginData?.let { login ->
                presenter.viewModelScope.launch { presenter.getUserProfileData(defaultData.api_version_info?.api_ams_wc_get_user_profile?.apiUrl!!, login.token_type + " " + login.access_token) }
            }

            //Bind the Addresses
            bindAddresses(userProfileData)

            // Bound after the profile so that, from the cart, the local entries win for every
            // field they hold non-empty.
            if (fromCartScreen) {
                bindLocalAddresses()
            }

            // Any emission, whatever its value, rereads the cached profile and rebinds. Observing
            // through viewLifecycleOwner stops this once the view is destroyed.
            // From the cart the local entries are bound over it again, as when the screen opened.
            viewModel.refreshTrigger.observe(viewLifecycleOwner, object : Observer<Any?> {
                override fun onChanged(t: Any?) {
                    //Bind the Addresses
                    if (ApiData.instance == null)
                        ApiData.instance = ApiData()
                    // Reread from ApiData rather than taken from the emission, so whatever was
                    // saved last, for example by the profile observer below, is what gets shown.
                    val userProfileData = ApiData.getUserProfileData(requireContext())
                    bindAddresses(userProfileData)
                    if (fromCartScreen) bindLocalAddresses()
                }
            })

            // With settings present, derives the billing and shipping country lists from them and
            // stores both in ApiData; without settings nothing is saved here.
            settingsData?.let { its ->
                //Save the Billing Countries
                var selectedAllowedCountries = ArrayList<CountryDataItem>()
                if (ApiData.instance == null)
                    ApiData.instance = ApiData()
                // The cast requires getAllCountries to return an ArrayList; the removeAll calls
                // below edit this list in place.
                val allCountries = ApiData.getAllCountries(requireContext()) as ArrayList<CountryDataItem>
                // The first entry with this id decides; when there is none, every country is
                // allowed for billing.
                val billingCountries = its.filter { it.id == "woocommerce_allowed_countries" }
                if (billingCountries.isNotEmpty()) {
                    // The value is compared as text; any value other than all, all_except or
                    // specific leaves the billing list empty.
                    when (billingCountries.first().value.toString()) {
                        "all" -> {
                            // all: the whole list, the same object the shipping rules below may
                            // reuse.
                            selectedAllowedCountries = allCountries
                        }
                        "all_except" -> {
                            val excludeCountries = its.filter { it.id == "woocommerce_all_except_countries" }
                            var stringExclusion = ""
                            var arrayExclusion = ArrayList<String>()
                            // The exclusion value may be one code as a String or several as a
                            // list; a non-empty list is applied code by code, otherwise the single
                            // string code is removed. Only when this entry exists does the trimmed
                            // list become the billing list.
                            if (excludeCountries.isNotEmpty()) {
                                if (excludeCountries.first().value is String)
                                    stringExclusion = excludeCountries.first().value.toString()
                                else if (excludeCountries.first().value is ArrayList<*>) {
                                    arrayExclusion = excludeCountries.first().value as ArrayList<String>
                                }
                                if (arrayExclusion.isNotEmpty()) {
                                    //Handle multiple country code here
                                    for (code in arrayExclusion) {
                                        allCountries.removeAll { it.code == code }
                                    }
                                } else {
                                    allCountries.removeAll { it.code == stringExclusion }
                                }
                                selectedAllowedCountries = allCountries
                            }
                        }
                        "specific" -> {
                            val specificCountries = its.filter { it.id == "woocommerce_specific_allowed_countries" }
                            var stringCountry = ""
                            var arrayCountry = ArrayList<String>()
                            if (specificCountries.isNotEmpty()) {
                                if (specificCountries.first().value is String)
                                    stringCountry = specificCountries.first().value.toString()
                                else if (specificCountries.first().value is ArrayList<*>) {
                                    arrayCountry = specificCountries.first().value as ArrayList<String>
                                }
                            }

                            // Keeps countries in the order of the full list, not the setting's
                            // order. Example: codes ["FR","DE"] yield the DE entry first if the
                            // full list has DE before FR.
                            if (arrayCountry.isNotEmpty()) {
                                //Handle multiple country code here
                                selectedAllowedCountries = ArrayList<CountryDataItem>()
                                for (country in allCountries) {
                                    if (arrayCountry.contains(country.code))
                                        selectedAllowedCountries.add(country)
                                }
                            } else {
                                // A single string code keeps only the entries whose code equals it
                                // exactly, case included.
                                selectedAllowedCountries = ArrayList<CountryDataItem>()
                                for (country in allCountries) {
                                    if (country.code == stringCountry)
                                        selectedAllowedCountries.add(country)
                                }
                            }
                        }
                    }
                } else {
                    selectedAllowedCountries = allCountries
                }
                if (ApiData.instance == null)
                    ApiData.instance = ApiData()
                ApiData.saveBillingCountries(requireContext(), selectedAllowedCountries)


                //Save the Shipping Countries
                var isShippingCountriesDisabled: Boolean = false
                var selectedShipToCountries = ArrayList<CountryDataItem>()
                // The first matching entry decides; without one, shipping follows the billing
                // list.
                val shippingCountries = its.filter { it.id == "woocommerce_ship_to_countries" }
                if (shippingCountries.isNotEmpty()) {
                    // The raw value is compared with each literal by equality, so a non-string
                    // value falls to the else branch and reuses the billing list; "disabled"
                    // leaves the list empty and sets the disabled flag.
                    when (shippingCountries.first().value) {
                        "" -> {
                            //Have an option of billing country selected
                            isShippingCountriesDisabled = false
                            selectedShipToCountries = selectedAllowedCountries
                        }
                        "disabled" -> {
                            //Don't display shipping address
                            isShippingCountriesDisabled = true
                        }
                        "all" -> {
                            //Allow user to select all the shipping countries
                            isShippingCountriesDisabled = false
                            selectedShipToCountries = allCountries
                        }
                        "specific" -> {
                            //Allow user to select specific shipping countries
                            isShippingCountriesDisabled = false
                            // Same String-or-list handling and full-list ordering as the billing
                            // specific case, read from the ship-to setting instead.
                            val specificCountries = its.filter { it.id == "woocommerce_specific_ship_to_countries" }
                            var stringCountry = ""
                            var arrayCountry = ArrayList<String>()
                            if (specificCountries.isNotEmpty()) {
                                if (specificCountries.first().value is String)
                                    stringCountry = specificCountries.first().value.toString()
                                else if (specificCountries.first().value is ArrayList<*>) {
                                    arrayCountry = specificCountries.first().value as ArrayList<String>
                                }
                            }

                            if (arrayCountry.isNotEmpty()) {
                                //Handle multiple country code here
                                selectedShipToCountries = ArrayList<CountryDataItem>()
                                for (country in allCountries) {
                                    if (arrayCountry.contains(country.code))
                                        selectedShipToCountries.add(country)
                                }
                            } else {
                                selectedShipToCountries = ArrayList<CountryDataItem>()
                                for (country in allCountries) {
                                    if (country.code == stringCountry)
                                        selectedShipToCountries.add(country)
                                }
                            }
                        }
                        else -> {
                            //Fall back to the billing countries
                            isShippingCountriesDisabled = false
                            selectedShipToCountries = selectedAllowedCountries
                        }
                    }
                } else {
                    selectedShipToCountries = selectedAllowedCountries
                }
                if (ApiData.instance == null)
                    ApiData.instance = ApiData()
                // The shipping-disabled result is stored in the shared instance's isInitialized
                // field, true only for the disabled setting.
                ApiData.instance!!.isInitialized = isShippingCountriesDisabled
                if (ApiData.instance == null)
                    ApiData.instance = ApiData()
                // Saved even when the list is empty, as in the disabled case.
                ApiData.saveShippingCountries(requireContext(), selectedShipToCountries)
            }

            // Every outcome hides the progress bar; only a success stores the checkout fields in
            // ApiData.
            presenter.checkoutFieldsLiveData.observe(viewLifecycleOwner, { result ->
                when (result) {
                    is Result.Success -> {
                        binding.apply {
                            progressBar.visibility = View.GONE
                        }

                        //Save the Checkout Fields in API Data
                        if (ApiData.instance == null)
                            ApiData.instance = ApiData()
                        ApiData.saveCheckoutFieldData(requireContext(), result.value)

                    }
                    else -> {
                        binding.apply {
                            progressBar.visibility = View.GONE
                        }
                    }
                }
            })

            // Null results and failures change nothing; a success is saved through ApiData as Gson
            // JSON and then bound.
            presenter.userProfileLiveData.observe(viewLifecycleOwner, { result ->
                if (result != null)
                when (result) {
                    is Result.Success -> {
                        val userProfileData: UserProfileData = result.value
                        if (ApiData.instance == null)
                            ApiData.instance = ApiData()
                        ApiData.saveUserProfileData(requireContext(), Gson().toJson(userProfileData))

                        // Only the profile is bound here; the local entries are rebound over it
                        // only by the refresh observer above.
                        bindAddresses(userProfileData)
                    }
                    is Result.Failure -> {

                    }
                }
            })
        }
    }

}
