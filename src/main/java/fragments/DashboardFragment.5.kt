package fragments

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import ads.AdLoader
import app.api.Result
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.ListCallback
import com.appmysite.baselibrary.titlebar.AMSTitleBar.TitleBarButton
import com.appmysite.baselibrary.titlebar.AMSTitleBar.TitleBarOptions
import databinding.FragmentDashboardBinding
import extensions.hasData
import extensions.hide
import extensions.isToggleOn
import extensions.show
import listeners.TitleBarListener
import refresh.RefreshListener
import viewmodel.DashboardViewModel
import viewmodel.ProductDetailViewModel

class DashboardFragment : BaseFragment<DashboardViewModel, FragmentDashboardBinding>(), TitleBarListener, View.OnClickListener {

    lateinit var recentProductsAdapter: ListCallback<Value>
    lateinit var cartProductsAdapter: ListCallback<CartProductItem>
    lateinit var mCartLayoutParent: RelativeLayout
    lateinit var mRecentlyAddedProductLayoutParent: RelativeLayout
    var showRating: Boolean = false
    var isRefreshing = false
    var currencyCode: String = ""

    private val viewModel: ProductDetailViewModel by activityViewModels()
    lateinit var defaultData: DefaultData


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ApiData.instance is a nullable shared field, so it is created on demand before each use.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData =
            ApiData.instance!!.getDefaultData(requireContext())
        var titleBarButton = mutableListOf<TitleBarButton>()
        // For service 4 only the posts-search flag counts; for any other service product search
        // wins, and posts search is used only when product search is off.
        if (defaultData.service != 4) {
            if (defaultData.theme?.dashboard_screen?.is_enable_products_search == 1) {
                // isRefreshing doubles as a marker that SEARCH was already added for products, so
                // the posts-search check below cannot add a second SEARCH button.
                isRefreshing = true
                titleBarButton.add(TitleBarButton.SEARCH)
            }
          if (!isRefreshing) {
              if (defaultData.theme?.dashboard_screen?.is_enable_posts_search== 1) {
                  titleBarButton.add(TitleBarButton.SEARCH)
              }
          }
        } else {
            if (defaultData.theme?.dashboard_screen?.is_enable_posts_search== 1) {
                titleBarButton.add(TitleBarButton.SEARCH)
            }
        }
        val isDisableAddToCartMode = defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module
        // A null flag counts as not disabled; CART is also left out for services 2 and 4.
        if (isDisableAddToCartMode!=1){
            if (defaultData.service != 4 && defaultData.service != 2) {
                titleBarButton.add(TitleBarButton.CART)
            }
        }

        binding.titleBar.setRightButton(titleBarButton)

        //app name
        val headerAppName = defaultData.theme?.base_style?.header_app_name
        if (!headerAppName.isNullOrEmpty()) {
            binding.titleBar.setTitleBarHeading(headerAppName)
        }
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settingsData = ApiData.instance!!.getSettingsData(requireContext())
        settingsData?.let {
            // If an id repeats, the last entry wins; showRating is true only for the exact value
            // "yes".
            for (i in it.indices) {
                if (it[i].id == "woocommerce_enable_reviews") {
                    showRating = it[i].value == "yes"
                }
                if (it[i].id == "woocommerce_stock_format") {
                    currencyCode = it[i].value.toString()
                }
            }
        }
        arguments?.let { args ->
            try {
                if (args.containsKey("fromBottom")) {
                    if (args.getBoolean("fromBottom")) {
                        // Runs only when fromBottom is true. A missing header flag shows MENU, 1
                        // shows MENU only if the activity has navigation enabled, and any other
                        // value hides the title bar.
                        when (defaultData.theme?.dashboard_screen?.is_enable_header) {
                            null -> {
                                binding.titleBar.setLeftButton(TitleBarOptions.MENU)
                            }
                            1 -> {
                                if ((requireActivity() as HomeActivity).isNavigationEnabled) {
                                    binding.titleBar.setLeftButton(TitleBarOptions.MENU)
                                } else {
                                    binding.titleBar.setLeftButton(TitleBarOptions.NONE)
                                }
                            }
                            else -> {
                                binding.titleBar.setTitleVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.titleBar.setTitleBarListener(this)
        binding.shimmerViewContainer.startShimmer()
        binding.shimmerViewContainer.show()
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val dashboardData = ApiData.instance!!.getDashboardData(requireContext())
        // A cached dashboard is shown at once and no load is started; loadContent runs only when
        // the cache has no data. The !! below relies on hasData() being true only for a non-null
        // value.
        if (!dashboardData.hasData()) {
            loadContent()
        } else {
            binding.swipeRefreshLayout.isRefreshing = false
            binding.shimmerViewContainer.stopShimmer()
            binding.shimmerViewContainer.hide()
            binding.llContainer.show()
            populateDashboard(dashboardData!!)
        }
        dashboardViewModel.dashboardData.observe(viewLifecycleOwner, Observer { viewData ->
            if (viewData == null) {
                return@Observer
            }
            binding.swipeRefreshLayout.isRefreshing = false
            binding.shimmerViewContainer.stopShimmer()
            binding.shimmerViewContainer.visibility = View.GONE
            binding.llContainer.visibility = View.VISIBLE
            when (viewData) {
                is Result.Success -> {
                    binding.ivTimeout.visibility = View.GONE
                    val dashboardData = viewData.value
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    // Saving before populating means the next onViewCreated takes the cached path
                    // instead of loading again.
                    ApiData.instance!!.saveDashboardData(requireContext(), dashboardData)
                    populateDashboard(dashboardData)
                }
                is Result.Failure -> {
                    // On failure only the timeout image stays visible; content and shimmer are
                    // both hidden.
                    binding.ivTimeout.visibility = View.VISIBLE
                    binding.ivTimeout.setImageResource(R.drawable.ic_api_timeout)
                    binding.llContainer.visibility = View.GONE
                    binding.shimmerViewContainer.visibility = View.GONE
                }
            }
        })
        //pull to refresh code
        binding.swipeRefreshLayout.setOnRefreshListener(RefreshListener(this))

        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                // The adapters and layout parents are lateinit and set elsewhere; until then the
                // update is skipped.
                if (::recentProductsAdapter.isInitialized) {
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    val products =
                        ApiData.instance!!.getRecentlyViewedProducts(requireContext())
                    recentProductsAdapter.setItems(products)
                    if (products.isNotEmpty()) {
                        mRecentlyAddedProductLayoutParent.visibility = View.VISIBLE
                    } else {
                        mRecentlyAddedProductLayoutParent.visibility = View.GONE
                    }
                }
            }

        }
        viewModel.added.observe(viewLifecycleOwner) { isAdded ->
            if (isAdded) {
                if (::cartProductsAdapter.isInitialized){
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    val cartProducts =
                        ApiData.instance!!.getCartProducts(requireContext())
                    cartProductsAdapter.setItems(cartProducts)
                    if (cartProducts.isNotEmpty()) {
                        mCartLayoutParent.visibility = View.VISIBLE
                    } else {
                        mCartLayoutParent.visibility = View.GONE
                    }
                }
            }
        }
        // Every social icon sends its click to this fragment's onClick.
        listOf(binding.ivFacebook, binding.ivGoogle, binding.ivLinkedin, binding.ivInstagram, binding.ivTwitter,binding.ivPinterest,binding.ivYoutube,binding.ivTumblr).forEach {
            it.setOnClickListener(this)
        }
        updateCartCount()
        // This is a second observer on the same added LiveData, so both run on every emission: the
        // one above refreshes the cart list, this one updates the badge and the activity's cart
        // count.
        viewModel.added.observe(viewLifecycleOwner) { isAdded ->
            if (isAdded) {

                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                val cartProducts =
                    ApiData.instance!!.getCartProducts(requireContext()).size

                // A zero count hides the badge but still passes "0" to the activity, so its count
                // is reset too.
                if (cartProducts == 0){
                    binding.titleBar.setCartBadge(View.GONE, cartProducts.toString())

                    (activity as HomeActivity).setCartCount(cartProducts.toString())
                } else {
                    binding.titleBar.setCartBadge(View.VISIBLE, cartProducts.toString())

                    (activity as HomeActivity).setCartCount(cartProducts.toString())
                }

            }
        }

        requireActivity()
        val implementationVersion =
            defaultData.theme?.app_monetization?.implementation_version
        // Any implementation_version other than null, empty or "1" goes through AdLoader with the
        // "home_screen" placement; otherwise the per-page dashboard toggle is checked.
        if (!implementationVersion.isNullOrEmpty()&&implementationVersion!="1") {
            AdLoader(requireActivity()).load(requireActivity(),defaultData,"home_screen",binding.llAdTop,binding.llAdBottom)
        } else {
            val android = defaultData.theme?.app_monetization?.android
            if (android != null) {
                val dashboardPageToggle = android.dashboard_page_toggle
                if (dashboardPageToggle != null && isToggleOn(dashboardPageToggle)) {
                    val dashboardPageAds = android.dashboard_page_ads
                    if (dashboardPageAds != null && dashboardPageAds.hasData()) {
                        // The configured dashboard ad is looked up, but no banner is loaded from it
                        val item = dashboardPageAds.first()
                        requireActivity()
                        item.ad_unit_id
                        item.ad_position
                    }
                }
            }
        }
    }

}
