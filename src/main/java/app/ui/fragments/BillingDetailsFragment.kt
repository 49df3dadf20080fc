/*
 * Fills a billing address form from stored data and turns the entries back into a billing record
 * when the button is pressed. onViewCreated loads the cached defaults, settings and login data,
 * sets up the title bar and button, and loads the country list. It then prefills the form from the
 * user profile when logged in, or from the local billing copy otherwise. The country field's text
 * watcher calls updateStateList, which rebuilds the state dropdown and maps a stored state code to
 * its shown name. A logged-in submit launches UpdateBillingBlock and shows a spinner, which only
 * the billingResult observer hides again.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.api.Result
import app.data.BillingDetailsPresenter
import app.h.k.l.z.android.R
import databinding.FragmentBillingDetailsBinding
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.appmysite.baselibrary.titlebar.TitleBarListener
import di.ServiceLocator
import kotlinx.coroutines.launch
import utils.ToastHelper
import viewmodel.BillingViewModel
import viewmodel.CheckoutViewModel
import viewmodel.UpdateBillingBlock
import java.util.ArrayList
import java.util.Locale

/**
 * Billing address form, prefilled from stored data. On submit it saves locally, sends a profile
 * update and closes on success.
 * A guest's entry is only saved locally, and the form closes at once.
 */
class BillingDetailsFragment : BaseFragment<BillingViewModel, FragmentBillingDetailsBinding, BillingDetailsPresenter>() {
    /**
     * Read from ApiData in onViewCreated; defaultData supplies the profile endpoint URL and
     * loginData the authorization header for the update call.
     */
    var defaultData: DefaultData? = null
    var settingsData: SettingsData? = null
    var loginData: LoginData? = null
    /**
     * Scoped to the activity, so a profileUpdated value set here is seen by other screens that the
     * same activity hosts.
     */
    private val viewModel:CheckoutViewModel by activityViewModels()

    override fun createPresenter(): BillingDetailsPresenter {
        // The presenter gets the ApiService that ServiceLocator returns for apiClient.
        val retrofit: ApiService = ServiceLocator.get(apiClient)
        return BillingDetailsPresenter(retrofit)
    }
    override fun getViewModelClass(): Class<BillingViewModel> = BillingViewModel::class.java

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentBillingDetailsBinding {
        return FragmentBillingDetailsBinding.inflate(inflater, container, false)
    }

    /**
     * Assigned in onViewCreated after the button listener is set but before any prefill; reading
     * it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mainCountriesList: ArrayList<CountryDataItem>
    /**
     * In this code it only chooses the button label.
     */
    var fromCartScreen : Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // getBoolean returns false when the key is absent, so a missing argument means the
            // profile-save label.
            fromCartScreen = it.getBoolean("from_cart_screen")
        }

        defaultData = ApiData.getInstance().getDefaultData(requireContext())
        settingsData = ApiData.getInstance().getSettingsData(requireContext())
        loginData = ApiData.getInstance().getLoginData(requireContext())

        binding.apply {
            amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
            amsTitleBar.setTitleBarHeading(getString(R.string.billingAdd))
            amsTitleBar.setTitleBarListener(object : TitleBarListener {
                override fun onSearchTextChanged(text: String) {}
                override fun onTitleBarLeftClick(titleBarOptions: AMSTitleBar.TitleBarOptions) {
                    handleLeftButtonClick(titleBarOptions,this@BillingDetailsFragment)
                }
                override fun onTitleBarRightClick(titleBarOptions: AMSTitleBar.TitleBarButton) {}
            })

            // Locale.ROOT keeps the uppercased label the same whatever the device language is.
            amsButton.setButtonText(if(fromCartScreen) getString(R.string.continue_).uppercase(
                Locale.ROOT) else getString(R.string.save_profile))
            amsButton.setOnClickListener {
                // The form shows names; the stored billing holds the country and state codes.
                val selectedCountry = mainCountriesList.firstOrNull { it.name == tvCountry.text.toString() }
                val billingAddress = Billing(
                    address_1 = etAddressOne.text.toString(),
                    address_2 = etAddressTwo.text.toString(),
                    city = etCity.text.toString(),
                    company = etCompany.text.toString(),
                    postcode = etPostal.text.toString(),
                    state = selectedCountry?.states?.firstOrNull { it.name == tvState.text.toString() }?.code ?: tvState.text.toString(),
                    email = etEmail.text.toString(),
                    phone = etPhone.text.toString(),
                    first_name = etFirstName.text.toString(),
                    last_name = etLastName.text.toString(),
                    country = selectedCountry?.code ?: tvCountry.text.toString()
                )

                // Saved before the login check, so a logged-in user keeps the local copy even if
                // the network update later fails.
                ApiData.getInstance().saveLocalBillingData(requireContext(),billingAddress)
                // A guest has no profile to update: the entry stays local, and the address step
                // shows it.
                if (!requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)) {
                    viewModel.profileUpdated.value = true
                    (requireActivity() as HomeActivity).removeFragment(this@BillingDetailsFragment)
                    return@setOnClickListener
                }

                // Runs in the presenter's viewModelScope rather than the view's, so the request is
                // not cancelled with this view.
                presenter.viewModelScope.launch {
                    // The header joins type and token with a space, e.g. token_type "Bearer" and
                    // access_token "abc" give "Bearer abc"; the body holds the record under the
                    // key "billing".
                    UpdateBillingBlock(presenter, defaultData?.api_version_info?.api_ams_wc_get_user_profile?.apiUrl.toString(),
                        "${loginData?.token_type} ${loginData?.access_token}", hashMapOf("billing" to billingAddress))()
                }
                // Shown after the launch; only the billingResult observer sets it back to GONE.
                binding.progressBar.visibility = View.VISIBLE
            }
        }
        // Lookups use the full country list, while the dropdown below lists only billing
        // countries, so a name can be matched only if it is in this full list.
        mainCountriesList = ApiData.getInstance().getAllCountries(requireContext()) as ArrayList<CountryDataItem>

        val isLoggedIn = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES",Context.MODE_PRIVATE).getBoolean("isLoggedIn",false)

        if(isLoggedIn){
            val userProfileData = ApiData.getInstance().getUserProfileData(requireContext())
            userProfileData?.billing?.let {
                binding.apply {
                    etFirstName.setText(it.first_name)
                    etLastName.setText(it.last_name)
                    etCompany.setText(it.company)
                    etEmail.setText(it.email)
                    etPhone.setText(it.phone)
                    etAddressOne.setText(it.address_1)
                    etAddressTwo.setText(it.address_2)
                    etCity.setText(it.city)
                    etPostal.setText(it.postcode)
                    // Codes are compared without case, so a stored "us" matches a country coded
                    // "US"; the first match's name is shown and its states are loaded.
                    val matchingCountries = mainCountriesList.filter { item->item.code.equals(it.country, ignoreCase = true) }
                    if(matchingCountries.isNotEmpty()){
                        val first = matchingCountries.first()
                        tvCountry.setText(first.name)
                        // The country text watcher is attached only after this prefill, so setting
                        // the country here does not clear the stored state.
                        updateStateList(first.name, it.state)
                    }
                }
            }
        }else{
            // Guests get back the copy that the button handler saved locally.
            val billingData = ApiData.getInstance().getLocalBillingData(requireContext())
            billingData?.let {
                binding.apply {
                    etFirstName.setText(it.first_name)
                    etLastName.setText(it.last_name)
                    etCompany.setText(it.company)
                    etEmail.setText(it.email)
                    etPhone.setText(it.phone)
                    etAddressOne.setText(it.address_1)
                    etAddressTwo.setText(it.address_2)
                    etCity.setText(it.city)
                    etPostal.setText(it.postcode)
                    val matchingCountries = mainCountriesList.filter { item->item.code.equals(it.country, ignoreCase = true) }
                    if(matchingCountries.isNotEmpty()){
                        val first = matchingCountries.first()
                        tvCountry.setText(first.name)
                        updateStateList(first.name, it.state)
                    }
                }
            }
        }

        // The dropdown shows names only; the button handler turns the chosen name back into a
        // code.
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.layout_item_dropdown,
            ApiData.getInstance().getBillingCountries(requireContext()).map { it.name }
        )
        binding.tvCountry.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        binding.tvCountry.setOnTouchListener(CountryTouchListener(this))

        binding.tvCountry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every change, a pick from the dropdown included, clears the state field and reloads
            // its list for the new country name.
            override fun afterTextChanged(s: Editable?) {
                updateStateList(s.toString(), "")
            }
        })

        // Bound to the view lifecycle, so results are not delivered after the view is destroyed.
        presenter.billingResult.observe(viewLifecycleOwner) { result->
            when (result) {
                is Result.Success -> {
                    binding.progressBar.visibility = View.GONE
                    ToastHelper.makeText(requireContext(), getString(R.string.profile_update_success)).show()
                    // The returned profile is stored as JSON, which the logged-in prefill reads on
                    // the next opening.
                    ApiData.getInstance().saveUserProfileData(requireContext(), Gson().toJson(result.value))
                    // Sets the same flag as the guest path before the fragment is removed.
                    viewModel.profileUpdated.value = true
                    (requireActivity() as HomeActivity).removeFragment(this@BillingDetailsFragment)
                }
                is Result.Failure -> {
                    binding.progressBar.visibility = View.GONE
                    ToastHelper.error(requireContext(), result.errorBody?.message.toString()).show()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun updateStateList(countryName: String, stateCode: String) {
        if(stateCode.isNotEmpty()){
            run {
                val countryList = mainCountriesList.filter { item -> item.name == countryName }
                if(countryList.isNotEmpty()) {
                    val stateList =
                        countryList.first().states.filter { item -> item.code.equals(stateCode, ignoreCase = true) }
                    // A code with no matching state leaves whatever text the field already had.
                    if (stateList.isNotEmpty()) {
                        binding.tvState.setText(stateList.first().name)
                    }
                }
            }
        }else{
            binding.tvState.setText("")
        }
        val countryList = mainCountriesList.filter { item-> item.name==countryName }

        // Set before the lambda below is created and not changed after, so the listener always
        // reads whether this country has any state names.
        var isShow = false

        if(countryList.isNotEmpty()){
            val stateList = countryList.first().states.map { item->item.name }
            isShow = stateList.isNotEmpty()
            val adapter = ArrayAdapter(requireContext() ,R.layout.layout_item_dropdown, stateList)
            binding.tvState.setAdapter(adapter)
        }
        // The listener reads isShow on touch to know whether the state list has entries
        binding.tvState.setOnTouchListener(StateTouchListener(this){
            isShow
        })
    }

    companion object{
        const val DEFAULT_FLAG = 0
    }
}
