/*
 * Both paths through onViewCreated share one WebView, whose client watches every page start for
 * the paid or cancelled markers and then opens TransactionStatusFragment. With a payment_url
 * argument, that page loads at once and no order is created. Otherwise the fragment observes
 * presenter.createOrderResult and calls placeOrder only while that result is still empty, so a
 * recreated view over a finished order shows it again instead of ordering twice. placeOrder runs
 * CreateOrderCoroutine in the presenter's scope with the URL, body and payment method that the
 * companion builds from stored data and from the activity's CouponViewModel.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.PaymentsRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CouponModelElement
import app.h.k.l.z.android.network.models.checkoutFields.CheckoutFieldData
import app.h.k.l.z.android.network.models.payments.PaymentMethodResponse
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import com.google.gson.Gson
import databinding.FragmentOrderStatusBinding
import di.ServiceLocator
import kotlinx.coroutines.launch
import utils.PriceFormatter
import utils.ToastHelper
import java.util.Locale
import viewmodel.CouponViewModel
import viewmodel.CreateOrderCoroutine
import viewmodel.PaymentsViewModel

/**
 * The order's status. Given a payment_url (an order from My Orders), it shows that payment page.
 * Otherwise it places the order on the store from the cart lines, the billing and shipping
 * addresses, the chosen shipping method, the applied coupons and the saved payment method, and
 * shows the number, status and total the store gives it; an order the store leaves pending payment
 * opens its payment page, unless the caller's order_status says there is nothing to pay. The
 * payment's outcome opens TransactionStatusFragment.
 */
class OrderStatusFragment : BaseFragment<PaymentsViewModel, FragmentOrderStatusBinding, PaymentsRepository>(), TitleBarListener {

    /**
     * Activity-scoped and so shared with the earlier checkout screens; placeOrder reads
     * appliedCoupons and couponCode from it.
     */
    private val couponViewModel: CouponViewModel by activityViewModels()

    override fun getViewModelClass(): Class<PaymentsViewModel> = PaymentsViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentOrderStatusBinding =
        FragmentOrderStatusBinding.inflate(inflater, container, false)

    override fun createPresenter(): PaymentsRepository = PaymentsRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        binding.amsTitleBar.setTitleBarHeading(getString(R.string.order_status))
        binding.amsTitleBar.setTitleBarListener(this)
        // The store's payment page runs its gateway's scripts and stays in this web view; it ends
        // on the store's order-received page when paid, or with cancel_order when not.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Matched as substrings of the whole URL, and a null URL matches neither marker.
                // Example: a URL containing /checkout/order-received/ opens the result with
                // is_success true, and one containing cancel_order=true opens it with false.
                val paid = url.orEmpty().contains("/checkout/order-received/")
                if (paid || url.orEmpty().contains("cancel_order=true")) {
                    openFragment(TransactionStatusFragment().apply { arguments = bundleOf("is_success" to paid) })
                }
            }
        }

        val paymentUrl = arguments?.getString("payment_url")
        // A null and an empty payment_url both take the ordering path.
        if (!paymentUrl.isNullOrEmpty()) {
            binding.progressBar.visibility = View.GONE
            binding.webView.loadUrl(paymentUrl)
            // Returning here skips both the observer and placeOrder, so paying for an existing
            // order never creates a new one.
            return
        }

        // Observed with the view's lifecycle, so a recreated view registers a fresh observer.
        presenter.createOrderResult.observe(viewLifecycleOwner) { result ->
            binding.progressBar.visibility = View.GONE
            when (result) {
                is Result.Success -> {
                    val order = result.value
                    // order_number_status takes the id, the status and the formatted total, in
                    // that order.
                    binding.tvOrderStatus.text = getString(R.string.order_number_status, order.id.toString(),
                        order.status.orEmpty(), PriceFormatter.formatPrice(requireContext(), order.total.orEmpty()))
                    // All three must hold: no order_status argument, a status of exactly
                    // "pending", and a non-empty payment_url. For example, a "processing" order
                    // only shows its status text.
                    if (arguments?.getString("order_status") == null && order.status == "pending" && !order.payment_url.isNullOrEmpty()) {
                        binding.webView.loadUrl(order.payment_url)
                    }
                }
                is Result.Failure -> {
                    // Falls back to the generic message when the failure has no error body; the
                    // toast repeats whatever text ends up in the view.
                    binding.tvOrderStatus.text = result.errorBody?.message ?: getString(R.string.some_error_occured)
                    ToastHelper.error(requireContext(), binding.tvOrderStatus.text.toString()).show()
                }
            }
        }
        // Checked after the observer is registered; a non-null value means this presenter already
        // holds a result, so no second order is placed.
        if (presenter.createOrderResult.value == null) placeOrder()
    }

    private fun placeOrder() {
        // Taken before launch, so the coroutine body never calls requireContext itself.
        val context = requireContext()
        presenter.viewModelScope.launch {
            // The rewards discount is couponCode parsed as a number; a null or non-numeric value
            // gives 0.0, and then no fee line is added.
            CreateOrderCoroutine(presenter, ordersUrl(context), orderParams(context, couponViewModel.appliedCoupons, couponViewModel.couponCode.value?.toDoubleOrNull() ?: 0.0), paymentMethod(context)).run()
        }
    }

    companion object {
        /**
         * The order body the store takes: line_items (product_id, variation_id, quantity), billing
         * and shipping (the local copies saved at checkout, else the profile's), customer_id when
         * logged in, shipping_lines (method_id "method:instance"), coupon_lines (code), fee_lines
         * (minus the rewards discount that RewardsFragment leaves in couponCode, when there is
         * one), and what was typed into the checkout's additional fields (order_comments as
         * customer_note, the others as meta_data); the repository adds payment_method.
         */
        fun orderParams(context: Context, coupons: List<CouponModelElement>, rewardsDiscount: Double): HashMap<String, Any> {
            // isLoggedIn defaults to false, so with no saved flag profile stays null and the body
            // carries no customer_id and no profile addresses.
            val prefs = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            val isLoggedIn = prefs.getBoolean("isLoggedIn", false)
            val profile = if (isLoggedIn) ApiData.getUserProfileData(context) else null
            val params = HashMap<String, Any>()
            params["line_items"] = ApiData.getCartProducts(context).map {
                // A line whose variationId is null sends "0" in its place.
                hashMapOf("product_id" to it.id, "variation_id" to (it.variationId ?: "0"), "quantity" to it.quantity)
            }
            (ApiData.getLocalBillingData(context) ?: profile?.billing)?.let { params["billing"] = it }
            (ApiData.getLocalShippingData(context) ?: profile?.shipping)?.let { params["shipping"] = it }
            // customer_id is added only for a logged-in user, taken from the stored profile.
            profile?.let { params["customer_id"] = it.id }
            ApiData.getShippingMethodResponse(context)?.let {
                // Example: method_id "flat_rate" with id 3 gives "flat_rate:3", and a null title
                // is sent as "". With no saved method the body has no shipping_lines.
                params["shipping_lines"] = listOf(hashMapOf("method_id" to "${it.method_id}:${it.id}", "method_title" to it.title.orEmpty()))
            }
            // Always present, as an empty list when no coupon is applied; a null code is sent as
            // "".
            params["coupon_lines"] = coupons.map { hashMapOf("code" to it.code.orEmpty()) }
            // Locale.ROOT keeps a dot as the decimal mark whatever the device locale, so 12.5
            // gives "-12.50"; a zero or negative discount adds no fee line.
            if (rewardsDiscount > 0) params["fee_lines"] = listOf(hashMapOf("name" to "Rewards discount", "total" to "-%.2f".format(Locale.ROOT, rewardsDiscount)))

            // A null result is handled by orEmpty() on the next line, which treats it as no
            // fields.
            val checkoutFields = Gson().fromJson(prefs.getString("checkout_fields_data", "").orEmpty(), CheckoutFieldData::class.java)
            // Only fields with typed input are kept, before they are split into the note and the
            // meta data.
            val filled = checkoutFields?.checkout_additional_fields.orEmpty().filter { it.userInput.isNotEmpty() }
            // Only the first order_comments field becomes customer_note; every other filled field
            // goes to meta_data as a key/value pair, and meta_data is left out when there are
            // none.
            filled.firstOrNull { it.name == "order_comments" }?.let { params["customer_note"] = it.userInput }
            filled.filter { it.name != "order_comments" }.takeIf { it.isNotEmpty() }?.let { fields ->
                params["meta_data"] = fields.map { hashMapOf("key" to it.name.orEmpty(), "value" to it.userInput) }
            }
            return params
        }

        /** The id of the payment method chosen on the payment step ("" when none was). */
        fun paymentMethod(context: Context): String {
            val savedMethod = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("payment_method_response", "").orEmpty()
            // Only the id of the saved PaymentMethodResponse JSON is used.
            return Gson().fromJson(savedMethod, PaymentMethodResponse::class.java)?.id.orEmpty()
        }

        /**
         * toString() on a null apiUrl yields the text "null", not an empty string.
         */
        fun ordersUrl(context: Context): String =
            ApiData.getDefaultData(context).api_version_info?.api_ams_wc_get_orders?.apiUrl.toString()
    }
}
