package app.ui.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiService
import app.dashboard.adapters.OrdersAdapter
import app.data.MyOrdersRepository
import app.h.k.l.z.android.R
import databinding.FragmentMyOrdersBinding
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.listeners.EmptyStateListener
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import di.ServiceLocator
import kotlinx.coroutines.launch
import viewmodel.CouponViewModel
import viewmodel.CreateOrderViewModel
import viewmodel.MyOrdersViewModel

/**
 * Fragment that displays the list of user orders.
 *
 * This fragment initializes the UI, sets up the RecyclerView adapter and handles user actions.
 */
class MyOrdersFragment : BaseFragment<MyOrdersViewModel, FragmentMyOrdersBinding, MyOrdersRepository>(), EmptyStateListener, TitleBarListener {
    /**
     * Assigned in onViewCreated. Any use before that throws.
     */
    lateinit var mAdapter: OrdersAdapter
    /**
     * Read from the arguments in onViewCreated. It decides the left button and what back does.
     */
    private var fromBottom = false

    // ViewModels shared with the hosting activity
    private val ordersViewModel: CouponViewModel by

    activityViewModels()
    private val createOrderViewModel: CreateOrderViewModel by activityViewModels()

    /**
     * Returns the [FragmentMyOrdersBinding] instance for this fragment.
     * This binding provides access to the views defined in `fragment_my_orders.xml`.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMyOrdersBinding {
        return FragmentMyOrdersBinding.inflate(inflater,container,false)
    }

    /**
     * Creates and returns an instance of [MyOrdersRepository], which serves as the presenter.
     *
     * @return An instance of [MyOrdersRepository].
     */
    override fun createPresenter(): MyOrdersRepository {

        return MyOrdersRepository(ServiceLocator.get(apiClient) as ApiService)
    }

    /**
     * Returns the ViewModel class used by this fragment.
     *
     * @return A reference to the [MyOrdersViewModel] class.
     */
    override fun getViewModelClass(): Class<MyOrdersViewModel> {
        return MyOrdersViewModel::class.java
    }

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    /**
     * Utility method to update the cart item count displayed in title bar.
     * This pulls the cart data from local storage and updates the badge count.
     */
    fun updateCartBadge(){
        // The singleton is created before the stored cart is read.
        if (ApiData.instance == null) ApiData.instance = ApiData()
        ApiData.instance!!
        val localCart = ApiData.getCartProducts(requireContext())
        val cartCount = localCart.size

        // An empty cart hides the badge. The activity count is only updated when the cart is not
        // empty.
        if (cartCount == 0) {
            binding.amsTitleBar.setCartCount(View.GONE, "0")

        } else {
            binding.amsTitleBar.setCartCount(View.VISIBLE, cartCount.toString())
            // Another host has no bottom bar count to update.
            if (activity is HomeActivity)
                (activity as HomeActivity).updateCartCount(cartCount.toString())

        }

    }

    override fun onSearchTextChanged(text: String) {
    }

    /**
     * Handles user clicks on the left-side (navigation) title bar button.
     * @param option The `TitleBarOptions` indicating the action to perform.
     */
    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        // When opened from the bottom bar, back goes through the dispatcher, so the callback
        // registered in onCreate handles it.
        if (fromBottom && AMSTitleBar.TitleBarOptions.BACK == option) {
            activity?.onBackPressedDispatcher!!.onBackPressed()
        } else {
            handleLeftButtonClick(option, this)

        }
    }
    /**
     * Handles user clicks on the right-side (action) title bar button.
     * @param button The `TitleBarButton` that was clicked.
     */
    override fun onTitleBarRightClick(button: AMSTitleBar.TitleBarButton) {
        if (AMSTitleBar.TitleBarButton.CART == button) {
            openFragment(CartFragment())
        } else {
            print("Error-------->MyOrdersFragment")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the fragment is the lifecycle owner, the callback is active only while the
        // fragment is started and is removed when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Navigation exceptions are printed and not rethrown, so back never crashes
                    // here.
                    try {
                        if (requireActivity() is HomeActivity) {
                            if (fromBottom) {
                                // From the bottom bar, back closes this activity and the ones
                                // below it with the same affinity.
                                activity?.finishAffinity()
                            }else{
                                (requireActivity() as HomeActivity).removeFragment(this@MyOrdersFragment)
                            }
                        }else {
                            requireActivity().supportFragmentManager.popBackStack()
                        }
                    } catch (e: Exception) {
                        // Catch any exception during navigation
                        e.printStackTrace() // Print the exception stack trace for debugging
                    }
                }
            }
        )
    }

    /**
     * Handles actions to be performed when the fragment's UI is created.
     *
     * This method sets up the title bar, the click listeners, the RecyclerView and its adapter,
     * the observers and the coroutine that loads the orders.
     * @param view The View returned by [onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.listener = this

        // Read saved app data and enable the cart badge if it is configured
        if (ApiData.instance == null) ApiData.instance = ApiData()
        ApiData.instance!!
        val apiData = ApiData.getDefaultData(requireContext())
        binding.amsTitleBar.setTitleBarListener(this)
        // Any missing settings level leaves the cart button off. It appears only when
        // enable_cart_badge converts to 1.
        if (apiData.theme != null && apiData.theme?.app_settings != null && apiData.theme?.app_settings?.product_settings != null && apiData.theme?.app_settings?.product_settings?.enable_cart_badge != null && apiData.theme?.app_settings?.product_settings?.enable_cart_badge?.toInt() == 1
        ) {
            binding.amsTitleBar.setRightButton(AMSTitleBar.TitleBarButton.CART)
            updateCartBadge()
        }

        // A missing argument is treated as false.
        fromBottom = arguments?.getBoolean("fromBottom") ?: false
        if (fromBottom) {
            binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
        }
        val actionsApiVersionInfo = apiData.api_version_info
        presenter.query = actionsApiVersionInfo?.api_ams_wc_get_orders?.apiUrl!!
        if (ApiData.instance == null) ApiData.instance = ApiData()
        ApiData.instance!!
        val loginData = ApiData.getLoginData(requireContext())
        // With a token, sort becomes "token_type access_token", for example "Bearer abc". Without
        // one, sort keeps its previous value.
        if (!loginData?.access_token.isNullOrEmpty()) {
            presenter.sort = "${loginData?.token_type} ${loginData?.access_token}"

        }
        val myOrders = resources.getString(R.string.myOrders)
        binding.amsTitleBar.setTitleBarHeading(myOrders)
        mAdapter = OrdersAdapter(requireContext()) { order, openOrder ->

            if (openOrder) {
                val paymentFragment = OrderStatusFragment()

                val bundle = Bundle()
                // The checkout payment URL takes priority over payment_url, and both branches mark
                // the screen as opened from My Orders.
                if (!order.order_checkout_payment_url.isNullOrEmpty()) {
                    bundle.putString("payment_url", order.order_checkout_payment_url)
                    bundle.putBoolean("from_my_order", true)
                } else {
                    bundle.putString("payment_url", order.payment_url)
                    bundle.putBoolean("from_my_order", true)

                }
                paymentFragment.arguments = bundle
                openFragment(paymentFragment)

            } else {
                // The order goes through the activity-scoped ViewModel, which CartFragment
                // shares.
                createOrderViewModel.createOrderResult.value = order  // Directly pass the order to the ViewModel
                openFragment(CartFragment())
            }
        }
        // A missing flag counts as logged out. It sets both the button label and what the click
        // does.
        val isLoggedIn = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("isLoggedIn", false)
        with(binding.btnHome) {
            if (isLoggedIn) {
                setButtonText(resources.getString(R.string.shopNow))
            } else {
                setButtonText(resources.getString(R.string.Login))
            }
            setOnClickListener(ShopNowClickListener(isLoggedIn, this@MyOrdersFragment))
        }

        binding.rvMyOrders.apply {
            layoutManager = LinearLayoutManager((requireContext()))
            adapter = this@MyOrdersFragment.mAdapter
        }

        // Refresh errors from the adapter are only logged, and no error state is shown.
        mAdapter.addLoadStateListener(OrderStateErrorLogger)
        // When the operation completes, refresh the cart badge.
        ordersViewModel.isCompleted.observe(viewLifecycleOwner) { isSuccessful ->
            if (isSuccessful) {
                // Update the badge
                updateCartBadge()

            }

        }
        // Orders load in the fragment's lifecycleScope, which is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch(block = LoadOrdersCoroutine(this@MyOrdersFragment))
    }
    /**
     * Implements states from [EmptyStateListener].
     * This is called when the state of the order list changes. It controls the visibility
     * of the empty state message and the progress bar.
     */
    override fun setEmptyState(isEmpty: Boolean) {
        // The progress bar is hidden whether or not the list is empty.
        binding.progressBar.visibility = View.GONE
        if (isEmpty) {
            binding.rlNoOrders.visibility = View.VISIBLE
        } else {
            binding.rlNoOrders.visibility = View.GONE
        }
    }

}
