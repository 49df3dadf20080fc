/*
 * Builds a checkout step for extra order fields. It reads a JSON list of checkout fields from
 * shared preferences, adds one inflated row per field to a container and wires each row's input to
 * a listener built around that field; with no fields configured it shows a single order-comments
 * area instead. It then drives a chain of calls through the repository's LiveData: a successful
 * login saves the login data and calls submitOrder, whose profile update leads to
 * requestAuthCookies, whose success calls openOrderStep. The subtotal observer sets orderTotal,
 * which openOrderStep reads to pick the next screen, and onViewCreated must run first because it
 * assigns the defaultData and loginData that later calls read.
 */
package app.ui.fragments

import android.app.Application
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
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
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import app.api.ApiService
import app.api.Result
import app.data.AdditionalFieldRepository
import databinding.AdditionalFieldsBinding
import di.ServiceLocator
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField
import app.h.k.l.z.android.network.models.checkoutFields.MultipleOptionData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import com.appmysite.baselibrary.titlebar.TitleBarListener
import utils.PriceFormatter
import utils.ToastHelper
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import app.ui.listeners.ContinueClickListener
import viewmodel.CheckoutViewModel
import viewmodel.CouponViewModel
import viewmodel.RegisterViewModel
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class AdditionalFieldsFragment : BaseFragment<RegisterViewModel, AdditionalFieldsBinding, AdditionalFieldRepository>() {

    /**
     * Assigned only in onViewCreated; submitOrder and requestAuthCookies read it, so calling
     * either before the view is created throws on the uninitialised property.
     */
    private lateinit var defaultData: DefaultData
    /**
     * Null until onViewCreated loads the stored login, or when no login is stored; replaced by
     * each successful login result, and submitOrder and requestAuthCookies do nothing while it is
     * null.
     */
    private var loginData: LoginData? = null
    /**
     * Parsed from the "checkout_fields_data" preference in onViewCreated; null when that
     * preference is empty, which selects the order-comments layout.
     */
    var checkoutFieldData: CheckoutFieldData? = null
    /**
     * isProcessing, isSaving and isCompleted only mirror the latest values of the matching
     * CheckoutViewModel LiveData, copied in by observers set up in onViewCreated.
     */
    var isProcessing: Boolean = false
    var isSaving: Boolean = false
    private var isCompleted: Boolean = false
    /**
     * Starts at 0 and changes only when the coupon subtotal observer fires, so openOrderStep
     * treats an order as free until a subtotal arrives.
     */
    private var orderTotal: Float = 0F

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): AdditionalFieldsBinding {
        return AdditionalFieldsBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): AdditionalFieldRepository {
        // The repository gets its ApiService from the service locator, keyed by apiClient, and its
        // LiveData results are what the observers in onViewCreated react to.
        val apiService: ApiService = ServiceLocator.get(apiClient)
        return AdditionalFieldRepository(apiService)
    }

    override fun getViewModelClass(): Class<RegisterViewModel> {
        return RegisterViewModel::class.java
    }

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    val checkoutViewModel: CheckoutViewModel by activityViewModels()

    private val couponViewModel: CouponViewModel by activityViewModels()

    fun addCustomFieldView(layoutRes: Int): View {
        // Inflated with attachToRoot false and then added by hand, so rows appear in the same
        // order as the configured field list.
        val view = layoutInflater.inflate(layoutRes, binding.llContainer, false)
        binding.llContainer.addView(view)
        // The row is returned so callers look up til_label, et_value and the other ids inside this
        // one row, since every row layout reuses the same ids.
        return view
    }

    /**
     * Shared by the "text" and "password" field types, and onTextChanged receives every edit of
     * the value.
     */
    fun addTextField(field: CustomCheckoutField, onTextChanged: (String) -> Unit) {
        val view = addCustomFieldView(R.layout.layout_custom_field_textview)
        val tilLabel = view.findViewById<TextInputLayout>(R.id.til_label)
        val etValue = view.findViewById<TextInputEditText>(R.id.et_value)

        // The keyboard is chosen from the fieldType of getCustomField's result, not from
        // field.type, so a "text" field can still get an email or phone keyboard.
        val inputField = field.getCustomField(requireContext())
        tilLabel.hint = inputField.fieldName

        when (inputField.fieldType) {
            "email" -> etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "number" -> etValue.inputType = InputType.TYPE_CLASS_PHONE
            "password" -> {
                etValue.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                // The transformation method masks the typed characters as they are shown.
                etValue.transformationMethod = PasswordTransformationMethod()
            }
            else -> etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        etValue.addTextChangedListener(TextChangedListener(onTextChanged))
    }

    /**
     * Opens a DatePickerDialog at today's date and hands the picked date to onDateSelected through
     * DatePickedListener.
     */
    fun showDatePicker(onDateSelected: (String) -> Unit) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is made.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        DatePickerDialog(requireContext(), DatePickedListener(onDateSelected), year, month, day).show()
    }

    fun submitOrder() {
        // Returns silently without a stored login, leaving the progress bar hidden.
        val loginData = loginData ?: return
        binding.progressBar.visibility = View.VISIBLE
        val viewModel = presenter
        val url = defaultData.api_version_info?.api_ams_wc_get_user_profile?.apiUrl!!
        // The header joins the token type and the access token with one space, so token type
        // "Bearer" and token "abc" give "Bearer abc".
        val token = "${loginData.token_type} ${loginData.access_token}"
        val params = HashMap<String, Any>()
        // Billing and shipping are sent only when a local copy exists; with neither, the profile
        // update is still sent with an empty map.
        val billingData = ApiData.getInstance().getLocalBillingData(requireContext())
        if (billingData != null) {
            params["billing"] = billingData
        }
        val shippingData = ApiData.getInstance().getLocalShippingData(requireContext())
        if (shippingData != null) {
            params["shipping"] = shippingData
        }
        // The answer arrives through presenter.userProfileData, whose observer hides the progress
        // bar shown above.
        viewModel.updateUserProfile(url, token, params)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        defaultData = ApiData.getInstance().getDefaultData(requireContext())
        loginData = ApiData.getInstance().getLoginData(requireContext())

        val title = getString(R.string.addTxt)
        val titleBar = binding.amsTitleBar
        titleBar.setTitleBarHeading(title)
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onTitleBarLeftClick(menu: AMSTitleBar.TitleBarOptions) {
                handleLeftButtonClick(menu, this@AdditionalFieldsFragment)
            }
        })

        // An absent preference reads as the empty default, which leaves checkoutFieldData null.
        val checkoutFieldsData = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("checkout_fields_data", "").toString()
        checkoutFieldData = if (checkoutFieldsData.isEmpty()) null else Gson().fromJson(checkoutFieldsData, CheckoutFieldData::class.java)

        // Without configured additional fields only the order comments area is shown
        if (checkoutFieldData?.checkout_additional_fields == null) {
            binding.llContainer.visibility = View.GONE
            val orderBinding = binding.layoutCustomFieldTextArea
            orderBinding.llTextAreaParent.visibility = View.VISIBLE
            orderBinding.tvLabel.text = getString(R.string.order_comments)
            orderBinding.etValue.hint = getString(R.string.extra_order_comments)
        } else {
            // Each field becomes one row; a type missing from this when, such as an unknown one,
            // adds no row and is skipped.
            checkoutFieldData?.checkout_additional_fields?.let { additionalFields ->
                binding.llContainer.visibility = View.VISIBLE
                binding.layoutCustomFieldTextArea.llTextAreaParent.visibility = View.GONE

                additionalFields.forEach { field ->
                    when (field.type) {
                        "text" -> addTextField(field, CheckoutFieldSetter(field))
                        "heading" -> {
                            // Headings are display only and get no listener.
                            val textView = addCustomFieldView(R.layout.layout_custom_field_heading).findViewById<TextView>(R.id.tv_heading)
                            textView.text = field.getCustomField(requireContext()).fieldName
                        }
                        "checkbox" -> {
                            val setter = CheckoutFieldSetter(field)
                            val checkBox = addCustomFieldView(R.layout.layout_custom_field_checkbox).findViewById<CheckBox>(R.id.checkbox)
                            checkBox.text = field.getCustomField(requireContext()).fieldName
                            checkBox.setOnCheckedChangeListener(CheckboxCheckedListener(setter))
                        }
                        "textarea" -> {
                            val setter = CheckoutFieldSetter(field)
                            val textAreaView = addCustomFieldView(R.layout.layout_custom_field_textarea)
                            val tvLabel = textAreaView.findViewById<TextView>(R.id.tv_label)
                            val etValue = textAreaView.findViewById<EditText>(R.id.et_value)
                            tvLabel.text = field.getCustomField(requireContext()).fieldName
                            etValue.hint = field.placeholder
                            etValue.addTextChangedListener(TextChangedListener(setter))
                        }
                        "select" -> {
                            val setter = CheckoutFieldSetter(field)
                            val dropdown = addCustomFieldView(R.layout.layout_custom_field_dropdown).findViewById<AutoCompleteTextView>(R.id.tv_value)
                            dropdown.hint = field.getCustomField(requireContext()).fieldName
                            // A field with no options gets an empty dropdown rather than failing.
                            val adapter = ArrayAdapter<String>(requireContext(), R.layout.layout_item_dropdown, field.options ?: ArrayList())
                            dropdown.onItemClickListener = DropdownItemClickListener(setter)
                            dropdown.setAdapter(adapter)
                            adapter.notifyDataSetChanged()
                            dropdown.setOnTouchListener(DropdownTouchListener(dropdown))
                        }
                        "date" -> {
                            val setter = CheckoutFieldSetter(field)
                            val dateView = addCustomFieldView(R.layout.layout_custom_field_dateview)
                            val tilLabel = dateView.findViewById<TextInputLayout>(R.id.til_label)
                            val etValue = dateView.findViewById<TextInputEditText>(R.id.et_value)

                            tilLabel.hint = field.getCustomField(requireContext()).fieldName
                            // TYPE_NULL keeps the soft keyboard from opening, so the date can be
                            // entered only through the click and focus listeners below.
                            etValue.inputType = InputType.TYPE_NULL
                            etValue.setOnClickListener(DateFieldClickListener(this, etValue, setter))
                            // Focus is handled as well as click, so reaching the field by focus
                            // also goes through DateFieldFocusListener with the same setter.
                            etValue.onFocusChangeListener = DateFieldFocusListener(this, etValue, setter)
                        }
                        "multiselect" -> {
                            // Multiselect alone uses CustomFieldInputHandler rather than
                            // CheckoutFieldSetter.
                            val setter = CustomFieldInputHandler(field)
                            val multiSelectView = addCustomFieldView(R.layout.layout_custom_field_multiselect)
                            val tilLabel = multiSelectView.findViewById<TextInputLayout>(R.id.til_label)
                            val etValue = multiSelectView.findViewById<EditText>(R.id.et_value)

                            tilLabel.hint = field.getCustomField(requireContext()).fieldName
                            val optionsList = field.options ?: ArrayList()
                            // Every option starts unselected, and this one list is kept by the
                            // click listener, so choices stay the same between openings of the
                            // selector.
                            val selectedOptionsList = optionsList.mapTo(ArrayList()) { MultipleOptionData(it, false) }
                            etValue.setOnClickListener(MultiselectClickListener(etValue, selectedOptionsList, this, setter))
                        }
                        "radio" -> {
                            val setter = CheckoutFieldSetter(field)
                            val radioView = addCustomFieldView(R.layout.layout_custom_field_radio)
                            val tvLabel = radioView.findViewById<TextView>(R.id.tv_label)
                            val radioGroup = radioView.findViewById<RadioGroup>(R.id.radio_group)

                            tvLabel.text = field.getCustomField(requireContext()).fieldName
                            field.options?.let { options ->
                                for (option in options) {
                                    val radioButton = RadioButton(requireContext()).apply {
                                        // RadioGroup tracks its checked button by id, so each
                                        // created button needs its own generated id.
                                        id = View.generateViewId()
                                        layoutParams = RadioGroup.LayoutParams(
                                            RadioGroup.LayoutParams.MATCH_PARENT,
                                            RadioGroup.LayoutParams.WRAP_CONTENT
                                        )
                                        text = option
                                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                                        // The right-to-left direction reverses the usual order of
                                        // the radio circle and its text.
                                        layoutDirection = View.LAYOUT_DIRECTION_RTL
                                    }
                                    radioGroup.addView(radioButton)
                                }
                                // Only set when options exist, so a radio field with null options
                                // shows just its label.
                                radioGroup.setOnCheckedChangeListener(RadioCheckedListener(options, setter))
                            }
                        }
                        "password" -> addTextField(field, CheckoutFieldSetter(field))
                    }
                }
            }
        }

        // The three CheckoutViewModel observers are tied to the view lifecycle and only copy each
        // new value into the matching field.
        checkoutViewModel.isProcessing.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                isProcessing = value
            }
        })
        checkoutViewModel.isSaving.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                isSaving = value
            }
        })
        checkoutViewModel.isCompleted.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                isCompleted = value
            }
        })

        binding.amsButton.apply {
            setButtonText(getString(R.string.continue_))
            // The continue button is handled by ContinueClickListener, given this fragment and 0.
            setOnClickListener(ContinueClickListener(this@AdditionalFieldsFragment, 0))
        }

        // Observed with the activity as lifecycle owner, so this observer stays active as long as
        // the activity, not just this view.
        couponViewModel.isApplying.observe(activity as LifecycleOwner, ApplyingObserver)

        presenter.loginData.observe(viewLifecycleOwner, object : Observer<Result<LoginData>> {
            override fun onChanged(result: Result<LoginData>) {
                binding.progressBar.visibility = View.GONE
                when (result) {
                    is Result.Success<*> -> {
                        // loginData is set before submitOrder runs, so its null check passes with
                        // the fresh login.
                        loginData = result.value as LoginData
                        ApiData.getInstance().saveLoginData(requireContext(), Gson().toJson(loginData))
                        checkoutViewModel.loginStatus.value = true
                        requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().apply {
                            // The login is stored in the same preferences file as the checkout
                            // fields, under "isLoggedIn".
                            putBoolean("isLoggedIn", true)
                            apply()
                        }
                        submitOrder()
                    }
                    is Result.Failure -> {
                        // Failures only show the error message; the chain of calls stops here.
                        ToastHelper.makeText(requireContext(), result.errorBody?.message.toString()).show()
                    }
                    else -> {}
                }
            }

        })

        presenter.userProfileData.observe(viewLifecycleOwner, object : Observer<Result<*>?> {
            override fun onChanged(result: Result<*>?) {
                binding.progressBar.visibility = View.GONE
                when (result) {
                    is Result.Success<*> -> {
                        ApiData.getInstance().saveUserProfileData(requireContext(), Gson().toJson(result.value))
                        checkoutViewModel.loginStatus.value = true
                        // After a successful profile update the locally kept billing and shipping
                        // copies are removed, so a later submitOrder sends neither.
                        requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                            .remove("local_billing_data").apply()
                        requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                            .remove("local_shipping_data").apply()
                        // Next step of the chain: the auth cookies request, whose success opens
                        // the order step.
                        requestAuthCookies()
                    }
                    is Result.Failure -> {
                        ToastHelper.makeText(requireContext(), result.errorBody?.message.toString()).show()
                    }
                    else -> {}
                }
            }

        })

        // Only success moves on; any other result leaves the user on this screen with no message.
        presenter.authCookiesData.observe(viewLifecycleOwner) {
            when(it) {
                is Result.Success<*> -> {
                    ApiData.getInstance().saveAuthCookies(requireContext(), Gson().toJson(it.value))
                    openOrderStep()
                }
                else -> {}
            }
        }

        presenter.refreshedUserProfile.observe(viewLifecycleOwner, object : Observer<Result<*>?> {
            override fun onChanged(value: Result<*>?) {
                binding.progressBar.visibility = View.GONE
                if (value != null) {
                    if (value is Result.Success<*>) {
                        ApiData.getInstance().saveUserProfileData(requireContext(), Gson().toJson(value.value))
                    }
                    // Cookies are requested whether or not the refresh succeeded; only a
                    // successful profile is saved, and a null value does nothing.
                    requestAuthCookies()
                }
            }

        })

        couponViewModel.subtotal.observe(viewLifecycleOwner) { subtotal: Any ->
            orderTotal = subtotal as Float
        }
    }

    fun openOrderStep() {
        // With PriceFormatter enabled, a zero order total goes to the order status screen marked
        // "processing", which places the order, and any other total goes to the payment methods,
        // whose choice the order status screen places the order with. orderTotal stays 0 until
        // the subtotal observer first fires, so an early call takes the zero-total path.
        if (PriceFormatter.isEnabled) {
            if (orderTotal == 0.0f) {
                openFragment(OrderStatusFragment().apply {
                    arguments = Bundle().apply {
                        putString("order_status", "processing")
                    }
                })
            } else {
                openFragment(PaymentMethodFragment())
            }
        } else {
            // With PriceFormatter disabled the step returns to the cart, whatever the total.
            openFragment(CartFragment())
        }
    }

    private fun requestAuthCookies() {
        // Does nothing without stored login data, and the result comes back through
        // presenter.authCookiesData.
        loginData?.let { loginData ->
            val viewModel = presenter
            val url = defaultData.api_version_info?.api_ams_wc_get_user_auth_cookies?.apiUrl!!
            val token = "${loginData.token_type} ${loginData.access_token}"
            // The authorization header has the same "<token_type> <access_token>" form as in
            // submitOrder.
            viewModel.fetchAuthCookies(url, token)
        }
    }
}
