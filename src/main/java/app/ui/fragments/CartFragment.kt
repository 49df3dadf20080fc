/*
 * Runs the cart screen from the cart stored through ApiData. loadCart copies the stored lines into
 * cartItems, which CartAdapter shares, and every edit writes to ApiData first and then reloads.
 * showTotals works out the amounts from those lines and the rewards discount held in the
 * activity-scoped CouponViewModel, then writes the subtotal back there. Coupon codes go through
 * the fragment-scoped ApplyCouponViewModel and come back to onCouponChecked, which passes accepted
 * ones to CouponViewModel. Shipping methods and reward settings are requested through the
 * presenter and answered through its LiveData, and a ticked method is written to shared
 * preferences.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.Result
import app.dashboard.adapters.CartAdapter
import app.dashboard.adapters.CouponAdapter
import app.data.ApplyCouponRepository
import app.data.CartRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.cart.CouponModelElement
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.network.models.shipping.Coupons
import app.h.k.l.z.android.network.models.shipping.ShippingMethodModel
import app.h.k.l.z.android.network.models.shipping.ShippingMethodResponse
import app.viewmodel.BaseFragment
import app.viewmodel.RepositoryViewModelFactory
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import com.google.gson.Gson
import config.AppConfig
import databinding.FragmentCartBinding
import di.ServiceLocator
import extensions.hide
import extensions.show
import extensions.visible
import kotlinx.coroutines.launch
import utils.PriceFormatter
import utils.ToastHelper
import viewmodel.ApplyCouponViewModel
import viewmodel.CartViewModel
import viewmodel.CheckoutViewModel
import viewmodel.CouponViewModel
import viewmodel.loadCartRewards
import viewmodel.loadShippingMethods

/**
 * The cart: the lines saved in ApiData (quantity + and −, remove, a tap opens the product), the
 * coupon field with the applied coupons, subtotal and total (less a rewards discount), the
 * shipping methods for a saved address, the entry to redeem reward points (RewardsFragment) for a
 * logged-in customer, and the checkout button, which opens the address step
 * (AddressFragment from the cart); the Payment button that step leaves here opens the checkout
 * form. The ticked shipping method is saved for the payment step and the order. An empty cart
 * shows its empty state. Lines, coupons and subtotal go to the activity's CouponViewModel for the
 * checkout.
 */
class CartFragment : BaseFragment<CartViewModel, FragmentCartBinding, CartRepository>(), TitleBarListener {

    /**
     * Set at the start of onViewCreated. showTotals and the rewards request read it, so none of
     * them may run before the view exists.
     */
    lateinit var defaultData: DefaultData

    /** Checks the coupon codes (CheckCouponBlock). */
    val viewModel: ApplyCouponViewModel by lazy {
        // Scoped to this fragment, not the activity, so each cart screen gets its own instance. It
        // is built on first use, which is the observe call in onViewCreated.
        ViewModelProvider(this, RepositoryViewModelFactory(ApplyCouponRepository(ServiceLocator.get(apiClient)), getFragmentApplication()))
            .get(ApplyCouponViewModel::class.java)
    }

    /**
     * Activity-scoped, so the coupons, lines, subtotal and rewards discount kept here outlive this
     * fragment and are shared with the other screens of the same activity.
     */
    private val couponViewModel: CouponViewModel by activityViewModels()

    private val checkoutViewModel: CheckoutViewModel by activityViewModels()

    /**
     * Holds the coupons already shown as applied. onCouponChecked checks each new code against
     * this list to skip duplicates.
     */
    val couponAdapter = CouponAdapter(arrayListOf())

    /**
     * Searched when a method is ticked. Because the search uses lastOrNull, if two entries share
     * id and method_id, the later one is saved.
     */
    val shippingMethods = mutableListOf<ShippingMethodResponse>()

    /**
     * Handed to FreeShippingCouponObserver, and copied into shippingCoupons each time a coupon is
     * accepted.
     */
    private val freeShippingCoupons = ArrayList<Coupons>()

    /**
     * The same list object that CartAdapter displays, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val cartItems = ArrayList<CartProductItem>()

    override fun getViewModelClass(): Class<CartViewModel> = CartViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCartBinding =
        FragmentCartBinding.inflate(inflater, container, false)

    override fun createPresenter(): CartRepository = CartRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.getDefaultData(requireContext())

        binding.amsTitleBar.setTitleBarHeading(getString(R.string.cart))
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        binding.amsTitleBar.setTitleBarListener(this)

        binding.rvCart.layoutManager = LinearLayoutManager(requireContext())
        // The adapter reports edits through onCartUpdated and taps on a line through
        // ProductClickHandler.
        binding.rvCart.adapter = CartAdapter(requireContext(), cartItems, ::onCartUpdated, ProductClickHandler(this))
        binding.rvCoupons.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCoupons.adapter = couponAdapter

        binding.btnApplyCoupon.setButtonText(getString(R.string.apply_coupon))
        binding.btnApplyCoupon.setOnClickListener(ClickActionListener(this, binding.btnApplyCoupon, 0))
        binding.cartBottomView.setButtonText(getString(R.string.checkout))
        binding.cartBottomView.setOnClickListener {
            // The flag tells AddressFragment that it was opened from the cart.
            openFragment(AddressFragment().apply { arguments = Bundle().apply { putBoolean("from_cart_screen", true) } })
        }
        // A press kept from an earlier cart is delivered before this one is resumed, and skipped.
        checkoutViewModel.paymentProfile.observe(viewLifecycleOwner) {
            if (isResumed) openFragment(CheckoutFieldEditorFragment())
        }

        viewModel.coupons.observe(viewLifecycleOwner) { onCouponChecked(it) }
        couponViewModel.cartCoupons.observe(viewLifecycleOwner, FreeShippingCouponObserver(freeShippingCoupons))
        // A new rewards discount left by RewardsFragment redraws the totals.
        couponViewModel.couponCode.observe(viewLifecycleOwner) { showTotals() }
        // refreshCart (another screen changed the stored cart) shows the stored lines again.
        couponViewModel.cartItems.observe(viewLifecycleOwner) {
            // loadCart writes cartItems itself, so without this comparison its own write would
            // trigger another reload. A reload happens only when the stored lines differ from
            // those on screen.
            if (ApiData.getCartProducts(requireContext()) != cartItems) loadCart()
        }
        presenter.shippingMethodsResult.observe(viewLifecycleOwner, ShippingMethodsObserver(this))
        // The ticked method is the one the payment step and the order read.
        binding.shippingMethodsView.onMethodSelected = { item ->
            shippingMethods.lastOrNull { it.id == item.id && it.method_id == item.methodId }?.let {
                // apply() writes in the background. The value is the whole ShippingMethodResponse
                // as JSON, not just its id.
                requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                    .putString("shipping_method_response", Gson().toJson(it)).apply()
            }
        }

        // A logged-in customer redeems points when the store's rewards settings give a redeem ratio.
        binding.tvRedeemRewards.setOnClickListener { openFragment(RewardsFragment()) }
        presenter.rewardsData.observe(viewLifecycleOwner) {
            // A Failure, or settings without a redeem ratio, hides the entry.
            binding.tvRedeemRewards.visible(it is Result.Success && !it.value.wc_points_rewards_redeem_points_ratio.isNullOrEmpty())
        }
        if (requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)) {
            // Runs in the presenter's scope, so the request is not tied to the view's lifecycle.
            presenter.viewModelScope.launch { presenter.loadCartRewards(defaultData.api_version_info?.api_ams_wc_get_pr_settings?.apiUrl.toString()) }
        }

        // loadCart must come first, because loadShippingMethods returns early while cartItems is
        // still empty.
        loadCart()
        loadShippingMethods()
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    fun showMessage(message: String) {
        ToastHelper.makeText(requireContext(), message).show()
    }

    /**
     * A removed line, or one whose quantity falls below 1, leaves the cart; any other change sets
     * the line's quantity. The list is then read again, so every row shows what is saved.
     */
    private fun onCartUpdated(item: CartProductItem, isRemoved: Boolean, quantity: Int, position: Int) {
        // Example: pressing − on a line of quantity 1 gives 0, which removes the line. Removal
        // goes by adapter position, while an update goes by the item id.
        if (isRemoved || quantity < 1) {
            ApiData.removeCartProduct(position, requireContext())
        } else {
            ApiData.updateCartQuantity(requireContext(), item.id, quantity.toString())
        }
        loadCart()
    }

    private fun loadCart() {
        cartItems.clear()
        cartItems.addAll(ApiData.getCartProducts(requireContext()))
        // A full refresh, since any row may have changed or gone.
        binding.rvCart.adapter?.notifyDataSetChanged()
        binding.clCartBlankState.visible(cartItems.isEmpty())
        binding.clCartWithItems.visible(cartItems.isNotEmpty())
        binding.cartBottomView.visible(cartItems.isNotEmpty())
        // A copy, so the checkout's list does not change when cartItems is refilled here.
        couponViewModel.cartItems.value = ArrayList(cartItems)
        showTotals()
    }

    /**
     * Subtotal: each line's price times its quantity. Total: the subtotal less the rewards
     * discount that RewardsFragment leaves in couponCode, never below 0.
     */
    private fun showTotals() {
        // When no settings record is stored, a default SettingsData is used.
        val settings = ApiData.getSettingsData(requireContext()) ?: SettingsData()
        // HTML entities in the stored symbol are decoded to plain text, and a null symbol becomes
        // empty.
        val currency = Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
        // A quantity that is not a whole number counts as 0. Example: lines at 10.00 × "2" and
        // 5.50 × "1" give 25.50.
        val subtotal = cartItems.sumOf {
            PriceFormatter.getPriceDouble(it.price, settings, currency) * (it.quantity.toIntOrNull() ?: 0)
        }
        // The discount is kept as text, and a missing or non-numeric value counts as 0.
        val rewardsDiscount = couponViewModel.couponCode.value?.toDoubleOrNull() ?: 0.0
        // Going through BigDecimal keeps large amounts in plain digits: 1.0E7 is passed on as
        // "10000000".
        fun format(amount: Double) = PriceFormatter.formatPrice(amount.toBigDecimal().toPlainString(), settings, currency)

        binding.tvSubtotal.text = getString(R.string.subtotal, format(subtotal))
        binding.tvRewardsDiscount.visible(rewardsDiscount > 0)
        binding.tvRewardsDiscount.text = getString(R.string.rewards_discount, format(rewardsDiscount))
        // Example: a subtotal of 25.50 with a discount of 30 shows a total of 0, not −4.50.
        binding.tvTotal.text = getString(R.string.total, format(maxOf(subtotal - rewardsDiscount, 0.0)))
        // The checkout receives the undiscounted subtotal, stored as a Float.
        couponViewModel.subtotal.value = subtotal.toFloat()
    }

    /**
     * An empty field and a code already applied are answered at once; any other code is looked up
     * at the store's coupon endpoint + "/" + code.
     */
    /**
     * The store answers a known code with its coupon and an unknown one with an empty list.
     */
    private fun onCouponChecked(result: Result<List<CouponModelElement>>) {
        // Hidden for every outcome, including a repeated code, which shows no message.
        binding.progressBar.hide()
        when (result) {
            is Result.Success -> {
                // Only the first coupon in the answer is used.
                val coupon = result.value.firstOrNull()
                if (coupon == null) {
                    showMessage(getString(R.string.invalid_coupon))
                } else if (couponAdapter.coupons.none { it.code == coupon.code }) {
                    couponAdapter.coupons.add(coupon)
                    couponAdapter.notifyDataSetChanged()
                    couponViewModel.appliedCoupons.add(coupon)
                    // This is set before the copy below. setValue calls active observers at once,
                    // so FreeShippingCouponObserver has seen the new coupons before
                    // freeShippingCoupons is copied. cartCoupons holds only this answer, while
                    // appliedCoupons keeps every accepted coupon.
                    couponViewModel.cartCoupons.value = ArrayList(result.value)
                    couponViewModel.shippingCoupons.value = freeShippingCoupons.toList()
                    // The field is cleared only for a newly applied coupon; an invalid or repeated
                    // code stays in it.
                    binding.couponInput.text.clear()
                    showMessage(getString(R.string.coupon_applied))
                }
            }
            is Result.Failure -> showMessage(result.errorBody?.message ?: getString(R.string.invalid_coupon))
        }
    }

    /**
     * The shipping methods for the saved address: the local shipping address, else the logged-in
     * user's. Without a country none are asked for.
     */
    private fun loadShippingMethods() {
        // The profile's country is used when there is no local shipping data or its country is
        // null.
        val country = ApiData.getLocalShippingData(requireContext())?.country
            ?: ApiData.getUserProfileData(requireContext())?.shipping?.country
        if (country.isNullOrEmpty() || cartItems.isEmpty()) return
        binding.progressBar.show()
        presenter.viewModelScope.launch {
            // The request body carries only the country.
            presenter.loadShippingMethods(AppConfig.baseUrl + "/api/wc/shipping-methods", ShippingMethodModel(country))
        }
    }
}
