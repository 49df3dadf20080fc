/*
 * Shows the payment gateways available for the saved shipping method and stores the one the user
 * picks. onViewCreated builds a request URL from the default data and the saved shipping method,
 * then launches PaymentMethodsCoroutine on the presenter's scope. It also observes paymentMethods:
 * on success it keeps every response and hands only the enabled ones, plus theme button colours,
 * to the compose view. onPaymentMethodSelected matches the picked item by id against the kept
 * responses, saves the match as JSON in shared preferences and opens OrderStatusFragment. Back
 * presses go through the callback registered in onCreate.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import databinding.PaymentMethodBinding
import app.api.Result
import app.data.PaymentsRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.payments.PaymentMethodResponse
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.payments.AMSPaymentsComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.appmysite.baselibrary.payments.PaymentMethodItem
import com.appmysite.baselibrary.payments.PaymentMethodSelectionListener
import com.appmysite.baselibrary.payments.PaymentMethodsUiState
import config.AppConfig
import utils.ToastHelper
import kotlinx.coroutines.launch
import viewmodel.PaymentMethodsCoroutine
import viewmodel.PaymentsViewModel
import com.appmysite.baselibrary.titlebar.TitleBarListener
import di.ServiceLocator

class PaymentMethodFragment : BaseFragment<PaymentsViewModel, PaymentMethodBinding, PaymentsRepository>(), TitleBarListener, PaymentMethodSelectionListener {

    /**
     * Uses requireActivity, so calling this while the fragment is detached throws
     * IllegalStateException.
     */
    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): PaymentMethodBinding {
        // Looks up the four required children in a fixed order, and missingId always names the
        // lookup in progress. For example, if the title bar is found but btn_checkout is not, the
        // NullPointerException below reports btn_checkout.
        val view = inflater.inflate(R.layout.fragment_payment_method, container, false)
        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.ams_title_bar
        val titleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.ams_title_bar)
        if (titleBar != null) {
            missingId = R.id.btn_checkout
            val checkoutButton = ViewBindings.findChildViewById<AMSButtonView>(view, R.id.btn_checkout)
            if (checkoutButton != null) {
                missingId = R.id.payment_methods_compose_view
                val paymentMethodsComposeView =
                    ViewBindings.findChildViewById<AMSPaymentsComposeView>(view, R.id.payment_methods_compose_view)
                if (paymentMethodsComposeView != null) {
                    missingId = R.id.progress_bar
                    val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                    if (progressBar != null) {
                        // The layout root must be a RelativeLayout, or this cast throws
                        // ClassCastException.
                        return PaymentMethodBinding(
                            view as RelativeLayout,
                            titleBar,
                            checkoutButton,
                            paymentMethodsComposeView,
                            progressBar
                        )
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createPresenter(): PaymentsRepository {
        // The repository's client comes from the service locator, keyed by apiClient.
        return PaymentsRepository(ServiceLocator.get(apiClient))
    }

    override fun getViewModelClass(): Class<PaymentsViewModel> {
        return PaymentsViewModel::class.java
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        // Routes through the dispatcher, so the title bar's back arrow runs the same callback as
        // the system back button.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Stays set after a match, so a later selection that matches nothing keeps the earlier method.
     */
    var selectedMethod: PaymentMethodResponse ?= null

    /**
     * Collects the responses from every Success result, disabled ones included;
     * onPaymentMethodSelected looks up the picked item here by id.
     */
    val paymentMethods = mutableListOf<PaymentMethodResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so it only handles back presses while
        // the fragment is at least started.
        activity?.onBackPressedDispatcher?.addCallback(this, object:OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    // HomeActivity removes the fragment itself; any other host pops the back stack
                    // instead.
                    if(requireActivity() is HomeActivity)
                        (requireActivity() as HomeActivity).removeFragment(this@PaymentMethodFragment)
                    else
                        requireActivity().supportFragmentManager.popBackStack()
                } catch (ex: Exception) {
                    // Errors such as the fragment being detached are printed and swallowed, so the
                    // back press is consumed anyway.
                    ex.printStackTrace()
                }
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleBar.setTitleBarListener(this)
        binding.titleBar.setTitleBarHeading(binding.titleBar.resources.getString(R.string.paymentopt))
        binding.paymentMethodsComposeView.setListener(this)

        // Creates the shared ApiData instance if there is none yet, before reading from it.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val context = requireContext()
        val defaultData = ApiData.getDefaultData(context)
        val widget = defaultData.api_version_info
        // The !! throws NullPointerException if the version info or the gateway URL is missing.
        val paymentUrl = widget?.api_ams_wc_get_payment_gateways?.apiUrl!!

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val  shippingMethod = ApiData.getShippingMethodResponse(context)
        val  shipmentMethodId = shippingMethod?.method_id
        val  instanceId = shippingMethod?.id
        // With method_id "flat_rate" and id 3 this gives "shipping_method=flat_rate:3". With no
        // saved shipping method, both parts render as "null".
        val shipping_method = "shipping_method=$shipmentMethodId:$instanceId"

        // The presenter acts as the view model here: its scope runs the fetch, and its
        // paymentMethods LiveData delivers the result.
        val viewModel = presenter
        val finalURL = "$paymentUrl?$shipping_method";
        // The fetch runs in the view model's scope, so it keeps running after the view is
        // destroyed, until the view model is cleared.
        viewModel.viewModelScope.launch { PaymentMethodsCoroutine(viewModel, finalURL).run() }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.paymentMethods.observe(viewLifecycleOwner, object: Observer<Result<List<PaymentMethodResponse>>> {
            override fun onChanged(value: Result<List<PaymentMethodResponse>>) {
                when(value) {
                    is Result.Success<*> -> {
                        val itemList = mutableListOf<PaymentMethodItem>()
                        binding.progressBar.visibility = View.GONE
                        paymentMethods.addAll(value.value as List<PaymentMethodResponse>)
                        val methodResponses = value.value as List<PaymentMethodResponse>
                        for (methodResponse in methodResponses) {
                            val paymentItem = PaymentMethodItem()
                            paymentItem.id = methodResponse.id.toString()
                            // Titles may contain HTML markup, which is reduced to plain text; a
                            // null title becomes an empty string.
                            paymentItem.title = android.text.Html.fromHtml(methodResponse.title?:"", android.text.Html.FROM_HTML_MODE_COMPACT).toString()

                            // Only enabled methods are shown, and a null flag counts as disabled.
                            // Disabled methods still stay in paymentMethods.
                            if(methodResponse.enabled?:false) {
                                itemList.add(paymentItem)
                            }
                        }

                        val uiState = PaymentMethodsUiState()
                        // The button colour stays null if any step of the theme chain is missing.
                        uiState.buttonColor = AppConfig.defaultData?.theme?.base_style?.button_color_object?.app_data?.let {
                            AppConfig.toColorValue(it)
                        }
                        AppConfig.defaultData?.theme?.base_style?.button_text_color_object?.also {
                            val inAppColor = AppConfig.toColorValue(it.app_data)
                            inAppColor.colors?.also {
                                // Text colours are set only when the conversion returns a
                                // non-empty colour array; otherwise the uiState default stays.
                                if(it.isNotEmpty()) {
                                    val colorList = it.toList()
                                    uiState.buttonTextColors = colorList
                                }
                            }
                        }
                        uiState.continueText = resources.getString(R.string.continue_)

                        binding.paymentMethodsComposeView.showPaymentMethods(itemList, uiState)
                    }
                    is Result.Failure -> {
                        // Failure and any other result are handled the same way: the spinner is
                        // hidden and a fixed toast is shown.
                        binding.progressBar.visibility = View.GONE
                        val errorMessage = "Please try again later!"
                        ToastHelper.makeText(requireContext(), errorMessage).show()
                    }
                    else -> {
                        binding.progressBar.visibility = View.GONE
                        val errorMessage = "Please try again later!"
                        ToastHelper.makeText(requireContext(), errorMessage).show()
                    }
                }
            }
        })

    }

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethodItem) {
        // The last response whose id equals the item's id wins. With no match, selectedMethod
        // keeps its earlier value.
        paymentMethods.forEach { m -> if(m.id == paymentMethod.id) selectedMethod = m }

        if(selectedMethod == null) {
            // Shakes the checkout button when no method has ever been matched.
            val animshake: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.error_animation)
            binding.checkoutButton.startAnimation(animshake)
        } else {
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            // Stores the whole response as JSON in private preferences; apply writes to disk
            // asynchronously.
            val json = Gson().toJson(selectedMethod)
            val sharedpreferences: SharedPreferences =
                requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            val editor = sharedpreferences.edit()
            editor.putString("payment_method_response", json)
            editor.apply()

            // The order status screen opens only after the selection has been queued for saving.
            openFragment(OrderStatusFragment())
        }
    }
}
