/*
 * Builds a checkout form at runtime from server-supplied field definitions and collects the user's
 * entries through per-field callbacks. onViewCreated reads cached default and settings data and
 * decides which account rows and which shipping section to show. It then asks the presenter to
 * fetch the field list and, on success, inflates one row per enabled field into the billing or
 * shipping container, in list order. Country and state rows are coupled through the presenter: the
 * country row stores the chosen country in presenter.countryState and pushes that country's states
 * into presenter.statesLiveData, and the state row's observer rebuilds its dropdown from that
 * list.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Application
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat.getDrawable
import androidx.fragment.app.activityViewModels
import app.api.Result
import app.api.ApiService
import app.viewmodel.BaseFragment
import app.data.FieldEditorRepository
import di.ServiceLocator
import app.h.k.l.z.android.R
import databinding.FragmentCheckoutFieldEditorBinding
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField
import app.h.k.l.z.android.network.models.checkoutFields.MultipleOptionData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.ui.listeners.ContinueClickListener
import com.appmysite.baselibrary.titlebar.TitleBarListener
import viewmodel.CheckoutViewModel
import viewmodel.CheckoutFieldsViewModel
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar

/**
 * Uses CheckoutFieldsViewModel as the view model, FieldEditorRepository as the presenter and the
 * generated binding as the root view, all supplied through the BaseFragment overrides below.
 */
class CheckoutFieldEditorFragment
    : BaseFragment<CheckoutFieldsViewModel, FragmentCheckoutFieldEditorBinding, FieldEditorRepository>() {

    // Scoped to the activity by activityViewModels, so other fragments of the same activity see
    // the shouldOpenLoginFirst value written in onViewCreated.
    val viewModel: CheckoutViewModel by activityViewModels()
    // Assigned at the start of onViewCreated; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var defaultData: DefaultData
    // Stays null if no settings are cached, in which case the ship-to-destination handling in
    // onViewCreated is skipped and the shipping section keeps its layout visibility.
    var settingsData: SettingsData? = null
    // Set only when the fetch returns Result.Success, so code that runs after a failed fetch
    // cannot read it.
    lateinit var checkoutFields: CheckoutFieldData
    // True exactly while llContainerShipping is shown and the ship-to-different-address icon shows
    // the tick; onViewCreated sets it from the store setting and the icon's click handler flips
    // it.
    var shipToBilling = false
    // Holds the state of whichever account checkbox is showing, the create-account one or the
    // update-profile one; onViewCreated seeds it and the listener built with this fragment
    // receives it.
    var updateAccountChecked = false
    // Turned false when the ship-to-destination setting is neither "shipping" nor "billing", or
    // when reading it throws; the shipping rows are still built but their container stays hidden.
    var shippingEnabled = true
    // Starts true so the state row preselects the saved state; the country row's text watcher sets
    // it false on the first edit, after which the state row clears its text on each new states
    // list.
    var countryPrefilled = true
    companion object{
        const val defaultFlag = 0
    }

    // Returns the application of the hosting activity, so it must only be called while the
    // fragment is attached, or requireActivity throws.
    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): FragmentCheckoutFieldEditorBinding {
        return FragmentCheckoutFieldEditorBinding.inflate(inflater, parent, false)
    }

    // Builds the presenter that fetches checkout fields and holds the country and states data
    // shared by the country and state rows.
    override fun createPresenter(): FieldEditorRepository {
        return FieldEditorRepository(ServiceLocator.get(apiClient))
    }

    override fun getViewModelClass(): Class<CheckoutFieldsViewModel> {
        return CheckoutFieldsViewModel::class.java
    }

    // Adds a checkbox labelled with the field name; no initial value is reported, so the callback
    // runs only once the user toggles the box.
    fun addCheckboxField(field: CustomCheckoutField, isBilling : Boolean, callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_checkbox, isBilling)
        val checkBox = fieldView.findViewById<CheckBox>(R.id.checkbox)
        checkBox.text = field.getCustomField(requireContext()).fieldName
        checkBox.setOnCheckedChangeListener(CheckboxCheckedListener(callback))
    }

    // Adds an autocomplete country picker. When the stored profile value matches a country code,
    // ignoring case, the row shows that country's name, reports the name rather than the code, and
    // publishes its states. Example: a saved code "de" matches a country with code "DE" from
    // getAllCountries, while the dropdown offers only getBillingCountries.
    @SuppressLint("ClickableViewAccessibility")
    fun addCountryField(field: CustomCheckoutField, isBilling: Boolean, callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_country, isBilling)
        val tilCountry = fieldView.findViewById<TextInputLayout>(R.id.til_country)
        val autoCompleteTextView = fieldView.findViewById<AutoCompleteTextView>(R.id.tv_country)

        // Profile billing and shipping data are passed so getCustomField can supply a saved value
        // in fieldText; both may be null.
        val userProfileData = ApiData.instance.getUserProfileData(requireContext())
        val customField = field.getCustomField(requireContext(), userProfileData?.billing, userProfileData?.shipping)
        tilCountry.hint = customField.fieldName

        // Billing countries feed both the dropdown and the list given to the presenter, while the
        // prefill lookup searches every country.
        val countries = ApiData.instance.getBillingCountries(requireContext())
        // An empty fieldText skips prefill entirely, so no callback runs and no states are
        // published until the user types.
        if(customField.fieldText.isNotEmpty()){
            val filteredCountries = ApiData.instance.getAllCountries(requireContext()).filter { it.code.equals(customField.fieldText, ignoreCase = true) }
            if(filteredCountries.isNotEmpty()){
                val prefilledCountry = filteredCountries.first()
                // The text is set before the watcher is added below, so this prefill neither
                // clears countryPrefilled nor goes through the watcher; hence the explicit
                // callback on the next line.
                autoCompleteTextView.setText(prefilledCountry.name)
                callback(prefilledCountry.name)
                // The presenter resolves the selected country from this pair of list and display
                // name; getCountryInfo then returns that country's data.
                presenter.countryState = Pair(countries, prefilledCountry.name)
                val statesList = presenter.getCountryInfo().states
                if(statesList!=null){
                    presenter.statesLiveData.value = statesList
                }
            }
        }

        // The dropdown shows names only, so every value passed to the callback and to countryState
        // is a country name.
        val countryList = countries.map { it.name }
        val adapter = ArrayAdapter(requireContext(), R.layout.layout_item_dropdown, countryList)
        autoCompleteTextView.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        // Touch handling is delegated to a listener holding the view.
        autoCompleteTextView.setOnTouchListener(CountryTouchListener(autoCompleteTextView))
        // Runs on every text change, including each typed character, so the presenter lookup and
        // the callback repeat per keystroke.
        autoCompleteTextView.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}

            override fun onTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}

            override fun afterTextChanged(chars: Editable?) {
                // Any edit ends prefill mode, so the state row stops preselecting the saved state
                // and clears its text instead.
                countryPrefilled = false
                // A partial name is stored as typed; statesLiveData is updated only when
                // getCountryInfo returns a non-null states list, so otherwise the state row keeps
                // its previous list.
                presenter.countryState = Pair(countries, chars.toString())
                val statesList = presenter.getCountryInfo().states
                if(statesList!=null){
                    presenter.statesLiveData.value = statesList
                }
                // Reports the raw text even if it names no country, so the receiver may get
                // partial input.
                callback(chars.toString())
            }
        })
    }

    // Adds a date row whose text cannot be typed; the value arrives only through the click and
    // focus listeners, both given this fragment, the field and the callback.
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    fun addDateField(field: CustomCheckoutField, isBilling: Boolean, callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_dateview,isBilling)
        val tilLabel = fieldView.findViewById<TextInputLayout>(R.id.til_label)
        val editText = fieldView.findViewById<TextInputEditText>(R.id.et_value)

        tilLabel.hint = field.getCustomField(requireContext()).fieldName
        // TYPE_NULL stops the soft keyboard from opening and blocks typed input.
        editText.inputType = android.text.InputType.TYPE_NULL

        // Both listeners are needed so a tap that first gives the field focus and a later tap on
        // an already focused field are each handled.
        editText.setOnClickListener(DateFieldClickListener(this, editText, callback))
        editText.setOnFocusChangeListener(DateFieldFocusListener(this, editText, callback))
    }

    // Adds a dropdown of the field's options; the chosen option reaches the callback through the
    // item click listener, and nothing is reported until a choice is made.
    @SuppressLint("ClickableViewAccessibility")
    fun addSelectField(field: CustomCheckoutField, isBilling : Boolean, callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_dropdown, isBilling)
        val spinner = fieldView.findViewById<AutoCompleteTextView>(R.id.tv_value)
        spinner.hint = field.getCustomField(requireContext()).fieldName
        // Null options give an empty adapter, leaving a dropdown with no choices.
        val options = field.options ?: arrayListOf()
        val adapter = ArrayAdapter(requireContext(), R.layout.layout_item_dropdown, options)
        spinner.setOnItemClickListener(DropdownItemClickListener(callback))
        spinner.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        spinner.setOnTouchListener(DropdownTouchListener(spinner))
    }

    fun addHeadingField(field: CustomCheckoutField, isBilling: Boolean) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_heading, isBilling)
        val tvContainer  = fieldView.findViewById<TextView>(R.id.tv_heading)
        tvContainer.text = field.getCustomField(requireContext()).fieldName
    }

    // Inflates a row layout with the target container as parent but without attaching, so its
    // layout params come from that container, then appends it. Rows therefore appear in the order
    // the add methods run, and the returned view is used to find the row's child views.
    fun inflateFieldLayout(layoutId: Int, isBilling: Boolean): View {
        val fieldView: View
        if (isBilling) {
            fieldView = layoutInflater.inflate(layoutId, binding.llContainerBilling, false)
            binding.llContainerBilling.addView(fieldView)
        } else {
            fieldView = layoutInflater.inflate(layoutId, binding.llContainerShipping, false)
            binding.llContainerShipping.addView(fieldView)
        }
        return fieldView
    }

    // Adds a read-only style row that opens a multiselect chooser on click; each call builds its
    // own option list, so selections are never shared between fields.
    @SuppressLint("ClickableViewAccessibility")
    fun addMultiselectField(field: CustomCheckoutField, isBilling: Boolean,  callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_multiselect,isBilling)
        val tilLayout = fieldView.findViewById<TextInputLayout>(R.id.til_label)
        val editText = fieldView.findViewById<EditText>(R.id.et_value)
        tilLayout.hint = field.getCustomField(requireContext()).fieldName
        // A null options list becomes an empty list, so the chooser opens with nothing to pick.
        val options = field.options as ArrayList<String>? ?: arrayListOf()
        // Every option starts unselected, and the listener below owns and updates these flags.
        val multipleOptions = arrayListOf<MultipleOptionData>()
        for(option in options){
            multipleOptions.add(MultipleOptionData(option, false))
        }
        editText.setOnClickListener(MultiselectClickListener(editText, multipleOptions, this, callback))
    }

    // Adds one radio button per option and reports the selected option's text through
    // RadioCheckedListener; when options is null only the label is shown and no listener is set.
    @SuppressLint("ClickableViewAccessibility")
    fun addRadioField(field: CustomCheckoutField, isBilling : Boolean,  callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_radio, isBilling)
        val tvLabel = fieldView.findViewById<TextView>(R.id.tv_label)
        val radioGroup = fieldView.findViewById<RadioGroup>(R.id.radio_group)
        tvLabel.text = field.getCustomField(requireContext()).fieldName
        val options = field.options
        if (options != null) {
            for (option in options) {
                val radioButton = RadioButton(requireContext())
                // RadioGroup tracks its checked child by view id, so each generated button needs a
                // unique id for single selection and the checked-change listener to work.
                radioButton.id = View.generateViewId()
                radioButton.layoutParams = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                radioButton.text = option
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                // Right-to-left direction puts the radio circle on the opposite side from the
                // default left-to-right row.
                radioButton.layoutDirection = View.LAYOUT_DIRECTION_RTL
                radioGroup.addView(radioButton)
            }
            // The listener receives the same options list, so it can map the checked button back
            // to its option text.
            radioGroup.setOnCheckedChangeListener(RadioCheckedListener(options, callback))
        }
    }

    // Adds a state picker that reuses the country layout. It reads the states of the country the
    // presenter currently holds, so a country row added earlier in the list decides what appears,
    // and later changes arrive through statesLiveData.
    @SuppressLint("ClickableViewAccessibility")
    fun addStateField(field: CustomCheckoutField, isBilling: Boolean, callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_country, isBilling)
        val tilCountry = fieldView.findViewById<TextInputLayout>(R.id.til_country)
        val autoCompleteTextView = fieldView.findViewById<AutoCompleteTextView>(R.id.tv_country)

        val userProfileData = ApiData.instance.getUserProfileData(requireContext())
        val customField = field.getCustomField(requireContext(), userProfileData?.billing, userProfileData?.shipping)
        tilCountry.hint = customField.fieldName

        // This list is captured once and is also the list the observer below searches when
        // preselecting the saved state code.
        val statesList = presenter.getCountryInfo().states

        // A null states list leaves an empty dropdown, which the user can still type into.
        val stateNames = if (statesList != null) { arrayListOf<String>() +statesList.map { it.name } } else {
            arrayListOf()
        }
        val stateAdapter = ArrayAdapter(requireContext(), R.layout.layout_item_dropdown, stateNames)
        autoCompleteTextView.setAdapter(stateAdapter)
        stateAdapter.notifyDataSetChanged()
        // Each new states list replaces the adapter; whether the text is preselected or cleared
        // depends on countryPrefilled, which the country row controls.
        presenter.statesLiveData.observe(viewLifecycleOwner) {
            // Preselect the saved state only until the user changes the country
            if (countryPrefilled) {
                // Preselection matches the saved code against state codes ignoring case and shows
                // the first match's name; with no match the text is left as it is.
                if (statesList != null) {
                    val filteredStates = statesList.filter { s ->
                        s.code.equals(customField.fieldText, ignoreCase = true)
                    }
                    if (filteredStates.isNotEmpty()) {
                        autoCompleteTextView.setText(filteredStates.first().name)
                        callback(filteredStates.first().name)
                    }
                }
            }else{
                // Clearing the text passes through the text watcher, so the callback then receives
                // an empty string.
                autoCompleteTextView.setText("")
            }
            // A null list from the LiveData yields an empty dropdown rather than keeping the old
            // one.
            val updatedStateNames = if (it != null) {
                arrayListOf<String>().apply { addAll(it.map {s-> s.name }) }
            } else {
                arrayListOf()
            }
            val updatedStateAdapter = ArrayAdapter(requireContext(), R.layout.layout_item_dropdown, updatedStateNames)
            autoCompleteTextView.setAdapter(updatedStateAdapter)
            updatedStateAdapter.notifyDataSetChanged()
        }
        // Unlike the prefill branch, typed text reaches the callback only through this watcher,
        // once per change.
        autoCompleteTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
            }

            override fun onTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}
            override fun afterTextChanged(chars: Editable?) {
                callback(chars.toString())
            }
        })
        // The constant and the fragment are passed to the touch listener along with the view.
        autoCompleteTextView.setOnTouchListener(StateFieldTouchListener(1, autoCompleteTextView, this))
    }

    // Adds a multi-line text area with no prefill, so the callback first runs on the user's first
    // edit.
    fun addTextAreaField(field: CustomCheckoutField, isBilling: Boolean, callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_textarea, isBilling)
        val tvLabel = fieldView.findViewById<TextView>(R.id.tv_label)
        val etValue = fieldView.findViewById<EditText>(R.id.et_value)
        tvLabel.text = field.getCustomField(requireContext()).fieldName
        // The placeholder comes straight from the field definition, not from getCustomField.
        etValue.hint = field.placeholder
        etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}
            override fun onTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}
            override fun afterTextChanged(chars: Editable?) {
                // Editable can be null in the TextWatcher signature; a null value is skipped
                // instead of reported.
                chars?.let { callback(it.toString()) }
            }
        })
    }

    // Adds a single text input, also used for "password" fields. Saved profile values are used
    // only when the shared preferences flag isLoggedIn is true; a guest gets getCustomField
    // without profile data.
    fun addTextField(field: CustomCheckoutField, isBilling: Boolean, callback: (String) -> Unit) {
        val fieldView = inflateFieldLayout(R.layout.layout_custom_field_textview,isBilling)
        val tilLabel = fieldView.findViewById<TextInputLayout>(R.id.til_label)
        val etValue = fieldView.findViewById<TextInputEditText>(R.id.et_value)
        // The same preferences file and key are read in onViewCreated to decide the account rows.
        val customField = if(requireContext().getSharedPreferences(
                "CMS_SHARED_PREFERENCES",
                Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)){
            val userProfileData = ApiData.instance.getUserProfileData(requireContext())
            field.getCustomField(requireContext(), userProfileData?.billing, userProfileData?.shipping)
        }else{
            field.getCustomField(requireContext())
        }
        tilLabel.hint = customField.fieldName
        // The prefill is applied before the watcher is attached, so the callback is called
        // directly here to report it once.
        if(customField.fieldText.isNotEmpty()){
            etValue.setText(customField.fieldText)
            callback(customField.fieldText)
        }
        // The keyboard is chosen from the field type: "password" masks characters through
        // PasswordTransformationMethod, "number" uses the phone keypad, "email" the email
        // keyboard, and every other type multi-line text.
        when (customField.fieldType) {
            "password" -> {
                etValue.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                etValue.transformationMethod = PasswordTransformationMethod()
            }
            "number" -> etValue.inputType = InputType.TYPE_CLASS_PHONE
            "email" -> etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }

        etValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}
            override fun onTextChanged(chars: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}
            override fun afterTextChanged(chars: Editable?) {
                chars?.let { callback(it.toString()) }
            }
        })
    }

    // Opens a date picker starting on today and passes the chosen date as day/month/year with no
    // zero padding. DatePickerDialog reports months from 0, hence the +1: day 5 of month index 2
    // becomes "5/3/" followed by the year.
    fun showDatePicker( onDateSelected: (String) -> Unit) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(requireContext(),
            { _, year, monthOfYear, dayOfMonth ->  onDateSelected("$dayOfMonth/${monthOfYear + 1}/$year")
            }, year, month, day).show()
    }

    // Sets up the screen in a fixed order: cached data first, because the account rows and the
    // field fetch both read defaultData, then the title bar and continue button, the account rows,
    // the shipping section, and finally the fetch whose result builds the rows.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.instance.getDefaultData(requireContext())
        settingsData = ApiData.instance.getSettingsData(requireContext())

        // Only the left title bar button does anything; the search, title and right-button
        // callbacks are left empty.
        binding.amsTitleBar.setTitleBarListener(object : TitleBarListener {
            override fun onSearchCleared() {}

            override fun onSearchTextChanged(text: String) {}

            override fun onTitleBarLeftClick(button: AMSTitleBar.TitleBarOptions) {
                handleLeftButtonClick(button, this@CheckoutFieldEditorFragment)
            }

            override fun onTitleBarRightClick(button: AMSTitleBar.TitleBarButton) {}

            override fun onTitleClick() {}
        })
        // The continue button receives this fragment, so its listener sees the current field
        // values and flags.
        binding.amsButton.setButtonText(getString(R.string.continue_))
        binding.amsButton.setOnClickListener(ContinueClickListener(this, 2))

        // All three store flags default to false and become true only when the matching account
        // setting has the value "yes"; missing settings leave them false.
        var enableGuestCheckout = false
        var enableLoginOnCheckout = false
        var enableSignUpOnCheckout = false

        defaultData.account_settings?.let{
            for (i in it) {
                when (i.id) {
                    "woocommerce_enable_checkout_login_reminder" -> {
                        enableLoginOnCheckout = i.value == "yes"
                    }
                    "woocommerce_enable_guest_checkout" -> {
                        enableGuestCheckout = i.value == "yes"
                    }
                    "woocommerce_enable_signup_and_login_from_checkout" -> {
                        enableSignUpOnCheckout = i.value == "yes"
                    }
                }
            }
        }
        // Checked case by case, the branches depend only on guest and signup: the create-account
        // row shows when both are on, the box is ticked whenever signup is on, and login-first is
        // requested when signup is on and guest checkout is off. Example: guest off and signup on
        // gives checked true and login-first true.
        var showCreateAccountButton = false
        var checkedCreateAccountButton = false
        var shouldOpenLoginFirst = false
        if (enableLoginOnCheckout && enableGuestCheckout && enableSignUpOnCheckout){
            showCreateAccountButton = true
            checkedCreateAccountButton = true
        }else if(enableLoginOnCheckout && enableGuestCheckout && !enableSignUpOnCheckout){
            // No account options for this combination
        }else if(!enableLoginOnCheckout && enableGuestCheckout && enableSignUpOnCheckout){
            showCreateAccountButton = true
            checkedCreateAccountButton = true
        }else if(!enableLoginOnCheckout && !enableGuestCheckout && enableSignUpOnCheckout){
            checkedCreateAccountButton = true
            shouldOpenLoginFirst = true
        }else if(enableLoginOnCheckout && !enableGuestCheckout && enableSignUpOnCheckout){
            checkedCreateAccountButton = true
            shouldOpenLoginFirst = true
        }
        // Login-first is requested only for users who are not logged in; logged-in users always
        // get false.
        viewModel.shouldOpenLoginFirst.value = (!requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("isLoggedIn",false) && shouldOpenLoginFirst)
        // True only when the theme's checkout settings hold 1 for the update-profile toggle.
        val showUpdateCheckbox = (defaultData.theme?.app_settings?.checkout_settings?.show_update_profile_toogle_on_checkout?.let { it == 1 })!!
        // With neither row requested both rows are hidden and updateAccountChecked keeps its
        // default false.
        if (showCreateAccountButton or showUpdateCheckbox){
            if(showCreateAccountButton){
                // A logged-in user never sees the create-account row; the update-profile row
                // replaces it, ticked, only when the toggle is enabled.
                if(requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)){
                    binding.clCreateAccount.visibility = View.GONE
                    binding.clUpdateAccount.visibility = View.GONE
                    updateAccountChecked = false
                    if (showUpdateCheckbox){
                        binding.clUpdateAccount.visibility = View.VISIBLE
                        updateAccountChecked = true
                        binding.ivUpdateAccount.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_tick))
                    }
                }else{
                    binding.clCreateAccount.visibility = View.VISIBLE
                    binding.clUpdateAccount.visibility = View.GONE
                    // updateAccountChecked mirrors the create-account tick here, so the same flag
                    // means create-account for guests and update-profile for logged-in users.
                    if(checkedCreateAccountButton){
                        binding.ivCreateAccount.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_tick))
                        updateAccountChecked = true
                    }else{
                        updateAccountChecked = false
                        binding.ivCreateAccount.setImageDrawable(getDrawable(requireContext(), R.drawable.unchecked))
                    }
                }
            }else{
                // Without a create-account row the update-profile row is shown ticked only to
                // logged-in users; guests see neither row.
                if(requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)){
                    binding.clCreateAccount.visibility = View.GONE
                    binding.clUpdateAccount.visibility = View.VISIBLE
                    updateAccountChecked = true
                    binding.ivUpdateAccount.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_tick))
                }else{
                    binding.clCreateAccount.visibility = View.GONE
                    binding.clUpdateAccount.visibility = View.GONE
                    updateAccountChecked = false
                }
            }
        }else{
            binding.clCreateAccount.visibility = View.GONE
            binding.clUpdateAccount.visibility = View.GONE
        }
        // Each icon gets its own listener holding this fragment, which lets it toggle the icon and
        // the shared flags.
        binding.ivCreateAccount.setOnClickListener(CreateAccountClickListener(this, 1))
        binding.ivUpdateAccount.setOnClickListener(UpdateAccountClickListener(this, 0))
        // Only the first setting with this id is used; a missing or empty match leaves the
        // shipping section and shipToBilling at their defaults.
        val shipToDestinationSettings = settingsData?.filter {item-> item.id == "woocommerce_ship_to_destination" }
        if(!shipToDestinationSettings.isNullOrEmpty()){
            // Reading the value may throw; the catch treats that like an unknown value and also
            // hides both account rows.
            try {
                val shipToDestination = shipToDestinationSettings.first().value.toString()
                // "shipping" starts with the shipping form hidden and unticked; "billing" starts
                // with it shown and ticked; the comparison ignores case.
                if(shipToDestination.equals("shipping", ignoreCase = true)){
                    shipToBilling = false
                    binding.llContainerShipping.visibility = View.GONE
                    binding.ivShipDiffAddress.setImageDrawable(getDrawable(requireContext(), R.drawable.unchecked))
                }else if(shipToDestination.equals("billing", ignoreCase = true)) {
                    // In this branch the shipping form starts open, so the user edits a separate
                    // shipping address unless they untick it.
                    shipToBilling = true
                    binding.llContainerShipping.visibility = View.VISIBLE
                    binding.ivShipDiffAddress.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_tick))
                }else{
                    // Any other destination hides the shipping section
                    ApiData.instance.isInitialized = true
                    // The whole shipping block, including its label and the toggle row, is hidden
                    // and stays hidden since the toggle cannot be reached.
                    shippingEnabled = false
                    binding.tvShippingLabel.visibility = View.GONE
                    binding.llContainerShipping.visibility = View.GONE
                    binding.clShipDiffAddress.visibility = View.GONE
                }
            }catch (e: Exception) {
                // The stack trace is only printed, and the screen falls back to billing-only.
                e.printStackTrace()
                ApiData.instance.isInitialized = true
                shippingEnabled = false
                binding.tvShippingLabel.visibility = View.GONE
                binding.llContainerShipping.visibility = View.GONE
                binding.clCreateAccount.visibility = View.GONE
                binding.clUpdateAccount.visibility = View.GONE
            }
        }
        // Flips shipToBilling, the shipping container and the icon together, so the three always
        // agree after a click.
        binding.ivShipDiffAddress.setOnClickListener {
            if(shipToBilling){
                binding.llContainerShipping.visibility = View.GONE
                shipToBilling = false
                binding.ivShipDiffAddress.setImageDrawable(getDrawable(requireContext(), R.drawable.unchecked))
            }else{
                binding.llContainerShipping.visibility = View.VISIBLE
                shipToBilling = true
                binding.ivShipDiffAddress.setImageDrawable(getDrawable(requireContext(), R.drawable.ic_tick))
            }
        }
        // The progress bar stays visible until the observer below gets a result, success or not.
        binding.progressBar.visibility = View.VISIBLE

        // The endpoint comes from the cached default data; a null URL or version info throws at
        // this point.
        presenter.fetchCheckoutFields(defaultData.api_version_info?.api_ams_wc_get_checkout_fields?.apiUrl!!)
        // Tied to viewLifecycleOwner, so results delivered after the view is destroyed are not
        // applied to the old binding.
        presenter.checkoutFieldsResult.observe(viewLifecycleOwner) {
            when(it){
                is Result.Success ->{
                    binding.progressBar.visibility = View.GONE
                    // The field data is cached before the rows are built, so other screens can
                    // read it even if building a row fails.
                    ApiData.instance.saveCheckoutFieldData(requireContext(), it.value)
                    checkoutFields = it.value
                    // Rows are built in list order, and only enabled fields are shown. "password"
                    // goes through addTextField, which masks it; "heading" takes no callback;
                    // unknown types add nothing. Each data field gets its own CheckoutFieldSetter.
                    checkoutFields.checkout_billing_fields?.let { billingFields ->
                        val sortedBillingFields = billingFields
                        for (field in sortedBillingFields) {
                            // A disabled field adds no row and never gets a setter.
                            if(field.enabled){
                                when(field.type){
                                    "text"-> addTextField(field, true, CheckoutFieldSetter(field))
                                    "date"-> addDateField(field, true, CheckoutFieldSetter(field))
                                    "select"-> addSelectField(field, true, CheckoutFieldSetter(field))
                                    "multiselect"-> addMultiselectField(field, true, CheckoutFieldSetter(field))
                                    "checkbox"-> addCheckboxField(field,true, CheckoutFieldSetter(field))
                                    "textarea"-> addTextAreaField(field, true, CheckoutFieldSetter(field))
                                    "country"-> addCountryField(field, true, CheckoutFieldSetter(field))
                                    "state"-> addStateField(field, true, CheckoutFieldSetter(field))
                                    "radio"-> addRadioField(field, true, CheckoutFieldSetter(field))
                                    "password"-> addTextField(field, true, CheckoutFieldSetter(field))
                                    "heading"-> addHeadingField(field, true)
                                    else->{

                                    }
                                }
                            }
                        }
                    }
                    // Shipping rows are built the same way into the shipping container even when
                    // that container is hidden, so their prefilled values still reach their
                    // setters.
                    checkoutFields.checkout_shipping_fields?.let { shippingFields ->
                        val sortedShippingFields = shippingFields
                        for (field in sortedShippingFields) {
                            if(field.enabled){
                                when(field.type){
                                    "text"-> addTextField(field, false, CheckoutFieldSetter(field))
                                    "date"-> addDateField(field, false, CheckoutFieldSetter(field))
                                    "select"-> addSelectField(field, false, CheckoutFieldSetter(field))
                                    "multiselect"-> addMultiselectField(field, false, CheckoutFieldSetter(field))
                                    "checkbox"-> addCheckboxField(field,false, CheckoutFieldSetter(field))
                                    "textarea"-> addTextAreaField(field, false, CheckoutFieldSetter(field))
                                    "country"-> addCountryField(field, false, CheckoutFieldSetter(field))
                                    "state"-> addStateField(field, false, CheckoutFieldSetter(field))
                                    "radio"-> addRadioField(field, false, CheckoutFieldSetter(field))
                                    "password"-> addTextField(field, false, CheckoutFieldSetter(field))
                                    "heading"-> addHeadingField(field, false)
                                    else->{

                                    }
                                }
                            }
                        }
                    }
                    // A null list hides its section with its label; an empty list leaves the
                    // section shown with no rows.
                    if (checkoutFields.checkout_billing_fields == null){
                        binding.tvBillingLabel.visibility = View.GONE
                        binding.llContainerBilling.visibility = View.GONE
                    }
                    if (checkoutFields.checkout_shipping_fields == null){
                        binding.tvShippingLabel.visibility = View.GONE
                        binding.llContainerShipping.visibility = View.GONE
                    }
                }
                else ->{
                    binding.progressBar.visibility = View.GONE
                }
            }
        }
    }
}
