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
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.network.models.countries.State
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.userProfile.Shipping
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.data.ShippingRepository
import databinding.FragmentShippingDetailsBinding
import com.appmysite.baselibrary.titlebar.TitleBarListener
import di.ServiceLocator
import utils.ToastHelper
import viewmodel.CheckoutViewModel
import viewmodel.ShippingDetailsViewModel
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref

class ShippingDetailsFragment :
    BaseFragment<ShippingDetailsViewModel, FragmentShippingDetailsBinding, ShippingRepository>() {

    /**
     * Filled from ApiData's full country list in onViewCreated before any prefill or text watcher
     * runs. setupStateDropdown reads it, so calling that method earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var mainCountriesList: ArrayList<CountryDataItem>
    var defaultData: DefaultData? = null
    var loginData: LoginData? = null

    /**
     * Set from the "from_cart_screen" argument. It stays false when there are no arguments or the
     * key is absent, and false selects the always-visible form layout.
     */
    var fromCartScreen = false
    /**
     * A snapshot of ApiData's flag, taken once in onViewCreated. It decides the form's first
     * visibility and the tick icon, but only when fromCartScreen is true.
     */
    var shipToDifferentAddress = false
    /**
     * Scoped to the host activity, so other fragments in the same activity that ask for
     * CheckoutViewModel share this instance and see changes to isShippingUpdated.
     */
    private val checkoutViewModel: CheckoutViewModel by activityViewModels()
    var shippingDetails: Shipping? = null

    /** Whether the save takes the typed address: the form is shown. */
    val useEnteredAddress: Boolean get() = binding.clShippingFormParent.visibility == View.VISIBLE

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
    ): FragmentShippingDetailsBinding {
        // Passes false for attachToParent so the fragment machinery adds the root view to the
        // container itself.
        return FragmentShippingDetailsBinding.inflate(inflater, viewGroup, false)
    }

    override fun createPresenter(): ShippingRepository {
        // Built from the client looked up through ServiceLocator each time the base class asks for
        // a presenter.
        return ShippingRepository(
            ServiceLocator.get(apiClient)
        )

    }

    override fun getViewModelClass(): Class<ShippingDetailsViewModel> {
        return ShippingDetailsViewModel::class.java
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupStateDropdown(countryName: String, stateCode: String) {
        val stateAdapter: ArrayAdapter<String>
        val stateList = ArrayList<String>()
        // A mutable boolean holder captured by the touch listener's lambda below. It stays false
        // when no country matches or the matched country has no states.
        val hasState = Ref.BooleanRef()
        if (stateCode.isNotEmpty()) {
            val selectedCountries = mainCountriesList.filter { countryResponse ->
                countryResponse.name == countryName
            }

            if (selectedCountries.isNotEmpty()) {
                // Only the first country with this name is used, so duplicates in the list are
                // ignored.
                val countryState: CountryDataItem = selectedCountries.first()

                val matchingStates = countryState.states.filter { state ->
                    state.code.equals(stateCode, ignoreCase = true)
                }

                if (matchingStates.isNotEmpty()) {
                    val matchingState: State = matchingStates.first()

                    binding.tvState.setText(matchingState.name)
                }
            }
        } else {
            // An empty code is what the country watcher passes, so the previous country's state
            // text is cleared.
            binding.tvState.setText("")
        }

        /**
         * Set State Adapter
         */
        val matchingCountries = mainCountriesList.filter { countryResponse ->
            countryResponse.name == countryName
        }

        // When no country matches, the old adapter stays on tvState, but the touch listener is
        // still replaced with one whose flag is false.
        if (matchingCountries.isNotEmpty()) {
            matchingCountries.first().states.let { states ->
                states.forEach { state ->
                    stateList.add(state.name)
                }

                // An empty states list still gets an empty adapter, which replaces the suggestions
                // left from the previous country.
                if (stateList.isNotEmpty()) {
                    hasState.element = true
                }

                stateAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.layout_item_dropdown,
                    stateList
                )

                binding.tvState.setAdapter(stateAdapter)
            }
        }

        // Each call installs a new listener in place of the previous one, so the predicate always
        // reflects the states found by the latest call.
        binding.tvState.setOnTouchListener(StateTouchListener(binding.tvState) { hasState.element })
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.getInstance().getDefaultData(requireContext())
        loginData = ApiData.getInstance().getLoginData(requireContext())
        ApiData.getInstance().getSettingsData(requireContext())
        arguments?.let {
            // getBoolean returns false when the key is missing.
            fromCartScreen = it.getBoolean("from_cart_screen")
        }

        binding.amsTitleBar.let {
            it.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
            it.setTitleBarHeading(getString(R.string.shippinAdd))
            it.setTitleBarListener(object : TitleBarListener {
                override fun onSearchCleared() {}

                override fun onSearchTextChanged(value: String) {}

                override fun onTitleBarLeftClick(action: AMSTitleBar.TitleBarOptions) {
                    // The back button is handed to the base class handler together with this
                    // fragment.
                    handleLeftButtonClick(action, this@ShippingDetailsFragment)
                }

                override fun onTitleBarRightClick(action: AMSTitleBar.TitleBarButton) {}

                override fun onTitleClick() {}

            })
        }

        binding.amsButton.setButtonText(getString(R.string.save_profile))
        binding.amsButton.setOnClickListener(
            ClickDispatcher(
                this@ShippingDetailsFragment,
                3
            )
        )
        // Read before the visibility branch below, which uses it only when fromCartScreen is true.
        shipToDifferentAddress = ApiData.getInstance().shipToDifferentAddress

        // Outside the cart flow the form is always shown and the "ship to a different address"
        // toggle is hidden. From the cart, the form's visibility and the tick icon both follow
        // shipToDifferentAddress.
        if(!fromCartScreen) {
            binding.clShippingFormParent.visibility = View.VISIBLE
            binding.clShipDiffAddress.visibility = View.GONE
        } else {
            binding.clShipDiffAddress.setVisibility(View.VISIBLE)

            if(shipToDifferentAddress) {
                binding.clShippingFormParent.setVisibility(View.VISIBLE)
                binding.ivShipDiffAddress.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_tick))
            } else {
                binding.clShippingFormParent.setVisibility(View.GONE)
                binding.ivShipDiffAddress.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.unchecked))
            }
        }

        /*
        * click to check for the ship to different address
        * */
        binding.ivShipDiffAddress.setOnClickListener(ShippingDetailsClickListener(this, 1))

        /*
        * Get all countries
        * */
        mainCountriesList =
            ApiData.getInstance()
                .getAllCountries(requireContext()) as ArrayList<CountryDataItem>

        /*
        *   Checking Shipping Details Data
        * */
        if (requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)) {
            // Logged-in users get the form filled from the stored profile's shipping block, and
            // the else branch uses locally saved shipping data instead. If either source is null,
            // the fields stay empty.
            val userProfileData =  ApiData.getInstance().getUserProfileData(requireContext())
            userProfileData?.shipping?.let { shipping ->
                binding.etFirstName.setText(shipping.first_name)
                binding.etLastName.setText(shipping.last_name)
                binding.etCompany.setText(shipping.company)
                binding.etAddressOne.setText(shipping.address_1)
                binding.etAddressTwo.setText(shipping.address_2)
                binding.etCity.setText(shipping.city)
                binding.etPostal.setText(shipping.postcode)
                // Saved addresses hold a country code, so the code is matched against
                // mainCountriesList ignoring case to get the display name the dropdowns use. With
                // no match, neither country nor state is filled.
                val matchingCountries = mainCountriesList.filter {
                    it.code.equals(
                        shipping.country,
                        ignoreCase = true
                    )
                }
                if (matchingCountries.isNotEmpty()) {
                    val countryName = matchingCountries.first()
                    // Setting the country text here does not reach the country TextWatcher,
                    // because that watcher is attached further down. The saved state code is
                    // therefore applied by the explicit call below without being cleared first.
                    binding.tvCountry.setText(countryName.name)
                    setupStateDropdown(
                        countryName.name,
                        shipping.state
                    )
                }
            }
        } else {
            val savedShipping =  ApiData.getInstance().getLocalShippingData(requireContext())
            savedShipping?.let { shipping ->
                binding.etFirstName.setText(shipping.first_name)
                binding.etLastName.setText(shipping.last_name)
                binding.etCompany.setText(shipping.company)
                binding.etAddressOne.setText(shipping.address_1)
                binding.etAddressTwo.setText(shipping.address_2)
                binding.etCity.setText(shipping.city)
                binding.etPostal.setText(shipping.postcode)
                val matchingCountries = mainCountriesList.filter {
                    it.code.equals(
                        shipping.country,
                        ignoreCase = true
                    )
                }
                if (matchingCountries.isNotEmpty()) {
                    val countryName = matchingCountries.first()
                    binding.tvCountry.setText(countryName.name)
                    setupStateDropdown(
                        countryName.name,
                        shipping.state
                    )
                }
            }
        }

        /**
         * Set Shipping Countries Data
         */
        if(ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // The allowed shipping countries come as a JSON array of CountryDataItem kept in shared
        // preferences. A missing key yields an empty string, which gives an empty list instead of
        // a parse attempt.
        val shippingCountries = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            .getString("shipping_countries", "").toString()
        val shippingCountriesAdapter: ArrayAdapter<String>

        val gson = Gson()
        val type = object : TypeToken<List<CountryDataItem>>() {}.type

        val shippingCountriesList = if(shippingCountries.isNotEmpty()) {
            gson.fromJson<List<CountryDataItem>>(shippingCountries, type)
        } else {
            listOf()
        }

        // Only names are shown, so the chosen text must equal a name in mainCountriesList for the
        // state lookup to find any states.
        val countries = shippingCountriesList.map { country ->
            country.name
        }

        shippingCountriesAdapter = ArrayAdapter(
            requireContext(),
            R.layout.layout_item_dropdown,
            countries
        )

        binding.tvCountry.setAdapter(shippingCountriesAdapter)

        shippingCountriesAdapter.notifyDataSetChanged()

        binding.tvCountry.setOnTouchListener(CountryTouchListener(binding.tvCountry))

        /*
        * Dispatch addtextchnaged
        * */
        binding.tvCountry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                lengthBefore: Int,
                lengthAfter: Int
            ){

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                lengthBefore: Int,
                lengthAfter: Int
            ) { /* Do Nothing */
            }

            // Fires on every edit, including each typed character. A partly typed name therefore
            // clears the state and matches no country, and the state adapter is rebuilt only once
            // the text equals a full country name.
            override fun afterTextChanged(editable: Editable?) {
                setupStateDropdown(
                    editable.toString(),
                    ""
                )
            }
        })

        /*
        * Observe inderlying callback for save profile
        * */
        presenter.updateProfileResponse.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(value: Any) {
                // Values that are neither Success nor Failure fall through with no action, and the
                // progress bar is left as it is.
                when (value) {
                    is Result.Success<*> -> {
                        binding.progressBar.visibility = View.GONE

                        ToastHelper.makeText(requireContext(), getString(R.string.profile_update_success)).show()

                        if(ApiData.instance == null) {
                            ApiData.instance = ApiData()
                        }
                        // Stores the whole successful response body, serialized to JSON, through
                        // saveUserProfileData.
                        ApiData.getInstance().saveUserProfileData(
                            requireContext(),
                            Gson().toJson(value.value)
                        )

                        // Flags the activity-scoped checkout state that shipping changed. This
                        // happens before the fragment removes itself, so the flag is already set
                        // when the fragment leaves.
                        checkoutViewModel.isShippingUpdated.value = true

                        (requireActivity() as HomeActivity).removeFragment(this@ShippingDetailsFragment)
                    }
                    is Result.Failure -> {
                        binding.progressBar.visibility = View.GONE

                        // Uses the message from the error body as the text of the error toast.
                        ToastHelper.error(requireContext(), value.errorBody?.message.toString())
                            .show()
                    }
                }
            }
        })
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

}
