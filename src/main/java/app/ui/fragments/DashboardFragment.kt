/*
 * Builds the home screen from a list of configurable dashboard sections and sets up its title bar,
 * cart badge, social icon bar and ads. onViewCreated reads the stored default data and store
 * settings, draws cached dashboard data at once when the cache has items, and otherwise starts a
 * fetch whose result arrives through the repository's dashboardData observer, which saves it and
 * calls populateDashboard. populateDashboard keeps the enabled items, sorts them and dispatches on
 * each item's view_type to a bind method. Most bind methods inflate a layout into llContainer
 * through inflateSectionView and end with addSeparatorView. The cart and recently viewed sections
 * keep their root views and adapters in fields so the activity-scoped view model observers can
 * refill them later. Taps on products, posts and categories open detail, list or web view
 * fragments through openFragment.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.Application
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.api.Result
import app.dashboard.adapters.BlogBannerAdapter
import app.dashboard.adapters.BlogCategoriesAdapter
import app.dashboard.adapters.BlogCategoriesColumnsAdapter
import app.dashboard.adapters.BlogGridAdapter
import app.dashboard.adapters.PagesAdapter
import app.dashboard.adapters.ProductCategoryAdapter
import app.dashboard.adapters.RecentBlogsAdapter
import app.data.HomeRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.SimpleListAdapter

import com.appmysite.baselibrary.composeview.AmsComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBar.TitleBarButton
import com.appmysite.baselibrary.titlebar.AMSTitleBar.TitleBarOptions
import com.appmysite.baselibrary.titlebar.TitleBarListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import config.AppConfig
import databinding.FragmentDashboardBinding
import di.ServiceLocator
import extensions.decodeHtml
import extensions.hasItems
import extensions.hide
import extensions.loadImage
import extensions.setStrikeThroughText
import extensions.show
import extensions.toBoolean
import extensions.visible
import kotlinx.coroutines.launch
import refresh.RefreshListener
import utils.AdLoader
import utils.PriceFormatter
import viewmodel.DashboardViewModel
import viewmodel.ProductDetailViewModel
import viewmodel.getDashboardData

/**
 * The home screen. Builds dashboard sections by inflating each layout into the binding's
 * llContainer, with a separator after each section.
 *
 * defaultData is lateinit and must be assigned before populateDashboard runs, because both the
 * header check and the social bar read it.
 */
class DashboardFragment : BaseFragment<DashboardViewModel, FragmentDashboardBinding, HomeRepository>(), TitleBarListener, View.OnClickListener {

    /**
     * Supplies the view model class the base fragment creates for this screen. It is a separate
     * type from the activity-wide ProductDetailViewModel in the viewModel field, whose loading and
     * added events drive the list refreshes further down.
     */
    override fun getViewModelClass(): Class<DashboardViewModel> = DashboardViewModel::class.java

    /**
     * Inflates without attaching to parent, as a fragment view must be, because the fragment
     * machinery attaches the returned root itself.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): FragmentDashboardBinding = FragmentDashboardBinding.inflate(inflater, parent, false)

    override fun getFragmentApplication(): Application = requireActivity().application
    /**
     * Builds the repository from the API service that ServiceLocator resolves for apiClient. The
     * dashboard fetch in loadContent and the dashboardData results observed in onViewCreated both
     * go through presenter.
     */
    override fun createPresenter(): HomeRepository =
        HomeRepository(ServiceLocator.get(apiClient))
    fun onSetup() {

    }

    /**
     * Small private aliases for binding, openFragment and visible. The bind methods mix them with
     * the direct calls, and each alias only delegates, so both forms behave the same.
     */
    private fun getFragmentBinding() = binding
    private fun addFragment(fragment: Fragment) = openFragment(fragment)
    private fun View.showIf(show: Boolean) = visible(show)

    /**
     * Assigned from ApiData at the top of onViewCreated. The discount badge helper, the social
     * icon bar and its clicks, the post and product openers and several bind methods read it, so
     * none of them may run earlier or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData
    /**
     * True only when the store setting with id woocommerce_enable_reviews has the value "yes". It
     * toggles the rating rows in the recently viewed and cart lists and decides whether
     * bindProductSection writes ratings at all.
     */
    var showRating = false
    /**
     * Holds the value of the store setting woocommerce_stock_format, or stays empty when that
     * setting is absent, and is passed unchanged to every PriceFormatter.getStockStatus call in
     * this class.
     */
    var currencyCode = ""
    /**
     * Set in onViewCreated when product search is enabled, which keeps post search from adding a
     * second SEARCH button, and recomputed in onTitleBarRightClick, where true opens product
     * search and false post search.
     */
    var isRefreshing = false
    var parentLayout: RelativeLayout? = null
    /**
     * Root of the cart section, assigned by bindCartProducts before cartProductsAdapter. The added
     * observer touches it only after checking that the adapter is initialized, so by then this
     * field is always set.
     */
    lateinit var mCartLayoutParent: RelativeLayout
    /**
     * Root of the recently viewed section, assigned by bindRecentlyViewedProducts ahead of
     * recentProductsAdapter, so the loading observer's isInitialized check on the adapter also
     * guarantees this field is set.
     */
    lateinit var mRecentlyAddedProductLayoutParent: RelativeLayout
    /**
     * Kept as fields so the view model observers can swap in fresh lists from storage with
     * setItems without rebuilding the sections. A dashboard without these sections leaves them
     * uninitialized, which the observers test with isInitialized.
     */
    lateinit var recentProductsAdapter: SimpleListAdapter<Value>
    lateinit var cartProductsAdapter: SimpleListAdapter<CartProductItem>
    /**
     * Scoped to the activity through activityViewModels, so the same instance is shared with the
     * other fragments of the activity. Its loading and added LiveData are observed with the view
     * lifecycle owner in onViewCreated.
     */
    val viewModel: ProductDetailViewModel by activityViewModels()

    /**
     * Helpers that take the fragment explicitly. updateCart reaches the private updateCartCount
     * through it and bindDiscountBadge reads its defaultData, so both need a fragment that is
     * attached, because of requireContext, and past onViewCreated.
     */
    companion object {
        // Quantity that means removal: updateCart deletes the matching cart line instead of
        // storing a zero quantity.
        private const val DEFAULT_VALUE = 0
        // Writes one product's quantity into the stored cart and refreshes the badge. The line is
        // matched by product id: quantity 0 removes it, a match gets its quantity replaced, and no
        // match adds a new line built from the product. Example: quantity 3 for a product already
        // stored at index 2 rewrites that line's quantity to "3"; the same call for a product not
        // in the cart appends a line with quantity "3".
        fun updateCart(tabsFragment: DashboardFragment, value: Value, quantity: Int) {
            // ApiData.instance is created lazily, and the same null check guards most ApiData
            // calls in this class, so each block still works when it is the first to reach
            // ApiData.
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            // indexOfFirst yields -1 when no stored line carries this product's id, which leads to
            // the add branch below unless the quantity is zero.
            var existingIndex = ApiData.getCartProducts(tabsFragment.requireContext()).indexOfFirst {
                it.value?.id == value.id
            }
            // Zero removes the line and returns right after refreshing the badge, so neither the
            // update branch nor the add branch runs.
            if (quantity == DEFAULT_VALUE) {
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                ApiData.removeCartProduct(existingIndex, tabsFragment.requireContext())
                tabsFragment.updateCartCount()
                return
            }
            // An existing line keeps all its stored fields; only its quantity text is replaced,
            // keyed by the product id passed to updateCartQuantity.
            if (existingIndex >= 0) {
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                ApiData.updateCartQuantity(
                    tabsFragment.requireContext(),
                    value.id,
                    quantity.toString()
                )
            } else {
                // A new line copies what the cart rows display at add time: name, formatted
                // prices, first image and stock status. The whole product is also kept as value
                // and originalProduct, which bindCartProducts uses for the live stock label, the
                // discount badge and the tap target.
                val cartItem = CartProductItem()
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                // The store settings must already be stored, because the first formatPrice call
                // below force-unwraps them.
                val storeDetail: SettingsData? = ApiData.getSettingsData(
                    tabsFragment.requireContext()
                )
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                val defaults = ApiData.getDefaultData(tabsFragment.requireContext())
                // getPrices returns a pair: first is formatted into oldPrice and second into
                // price. The cart row shows oldPrice struck through when it is non-empty and price
                // beside it.
                val prices = PriceFormatter.getPrices(value, defaults)
                cartItem.name = value.name.toString()
                // Html.fromHtml turns entities in the stored currency symbol into characters, for
                // example "&euro;" into "€", before the symbol goes into the formatted price; a
                // missing symbol becomes an empty string.
                cartItem.oldPrice =
                    PriceFormatter.formatPrice(prices.first,
                        storeDetail!!,
                        Html.fromHtml(
                            defaults.currency_symbol ?: "",
                            Html.FROM_HTML_MODE_COMPACT
                        ).toString()
                    )
                cartItem.price =
                    PriceFormatter.formatPrice(prices.second,
                        storeDetail,
                        Html.fromHtml(
                            defaults.currency_symbol ?: "",
                            Html.FROM_HTML_MODE_COMPACT
                        ).toString()
                    )
                cartItem.quantity = quantity.toString()
                // The row image is the medium size of the first product image, or an empty string
                // when the product has no images, in which case bindCartProducts loads no image
                // for that row.
                cartItem.imageUrl =
                    if (value.images.isNullOrEmpty()) "" else value.images?.get(0)?.medium.orEmpty()
                cartItem.id = value.id
                cartItem.points = 0
                cartItem.stockStatus = value.stock_status
                cartItem.value = value
                cartItem.onSale = value.on_sale
                cartItem.originalProduct = value
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                ApiData.addCartProduct(tabsFragment.requireContext(), cartItem)
            }
            // Both the update and the add paths end here, so the title bar badge and the
            // activity's count match the stored cart after each non-zero call too.
            tabsFragment.updateCartCount()
        }

        // Shows or hides a sale badge on one product card. It shows only for a product on sale
        // while product_settings.enable_discount_badge is 1, tinted with the background colour
        // that PriceFormatter.discountBadge returns. Each call sets the visibility either way, so
        // a recycled row bound to a product that is not on sale loses a badge it showed earlier.
        fun bindDiscountBadge(
            tabsFragment: DashboardFragment,
            value: Value,
            discountBadge: CardView,
            discountText: TextView
        ) {
            // The && short-circuits, so the force-unwrapped enable_discount_badge is read only for
            // products on sale; for those the theme must carry product_settings with this field
            // set, or the call throws.
            if (value.on_sale && tabsFragment.defaultData.theme?.app_settings?.product_settings?.enable_discount_badge!! == 1) {
                // Show badge
                discountBadge.visibility = View.VISIBLE

                // Fetch badge info
                val (percentage, bgColor, textColor) =
                    PriceFormatter.discountBadge(value, tabsFragment.defaultData)

                // Set badge background color
                discountBadge.background.setTint(Color.parseColor(bgColor))

                // Set text content
                if (tabsFragment.defaultData.theme?.app_settings?.product_settings?.show_discount_percentage_bool!! == 1) {
                    // The bare "%" label is used whenever show_discount_percentage_bool is 1,
                    // before the percentage is looked at.
                    discountText.text = "%"
                    if (textColor.isNotEmpty()) discountText.setTextColor(Color.parseColor(textColor))
                } else if (percentage.isNotEmpty() && percentage.toInt() != 0) {
                    // Otherwise the percentage is shown when it is non-empty and not zero: "30"
                    // becomes "30%", while "" or "0" falls through to the bare "%". An empty text
                    // colour leaves the inflated text colour in every branch.
                    if (textColor.isNotEmpty()) discountText.setTextColor(Color.parseColor(textColor))
                    discountText.text = "$percentage%"
                } else {
                    discountText.text = "%"
                    if (textColor.isNotEmpty()) discountText.setTextColor(Color.parseColor(textColor))
                }
            } else {
                // Hide badge
                discountBadge.visibility = View.GONE
            }
        }
    }

    /**
     * Sets up the title bar from the theme, reads two store settings, draws cached dashboard data
     * or starts a fetch, registers the observers that rebuild sections and keep the cart current,
     * and finally sets up ads. defaultData is assigned first because the steps below read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // Theme fields under this object are read with safe calls, so a missing theme drops the
        // SEARCH button and the header options below while CART can still be added.
        defaultData =
            ApiData.instance!!.getDefaultData(requireContext())
        // Buttons are collected and set in one call, SEARCH before CART, and the list holds at
        // most one SEARCH.
        var titleBarButton = mutableListOf<TitleBarButton>()
        // Outside service 4, enabled product search adds SEARCH and sets isRefreshing, which stops
        // enabled post search from adding a second one; post search adds the button only when
        // product search did not. With service 4 only post search is consulted.
        if (defaultData.service != 4) {
            if (defaultData.theme?.dashboard_screen?.is_enable_products_search == 1) {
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
        // CART is added unless disable_login_signup_module is 1 or the service is 2 or 4. A
        // missing setting is null, which is not 1, so the cart button is kept.
        val isDisableAddToCartMode = defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module
        if (isDisableAddToCartMode!=1){
            if (defaultData.service != 4 && defaultData.service != 2) {
                titleBarButton.add(TitleBarButton.CART)
            }
        }

        binding.titleBar.setRightButton(titleBarButton)

        //app name
        val headerAppName = defaultData.theme?.base_style?.header_app_name
        // An empty or missing header_app_name leaves the heading as it is.
        if (!headerAppName.isNullOrEmpty()) {
            binding.titleBar.setTitleBarHeading(headerAppName)
        }
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // Settings are scanned as id/value pairs. If an id appears twice the later entry wins; if
        // it is absent, showRating stays false and currencyCode stays empty. Example:
        // woocommerce_enable_reviews with value "no" sets showRating to false.
        val settingsData = ApiData.instance!!.getSettingsData(requireContext())
        settingsData?.let {
            for (i in it.indices) {
                if (it[i].id == "woocommerce_enable_reviews") {
                    showRating = it[i].value == "yes"
                }
                if (it[i].id == "woocommerce_stock_format") {
                    currencyCode = it[i].value.toString()
                }
            }
        }
        // Only a true fromBottom argument changes the left button. With is_enable_header missing
        // the menu shows, with 1 it shows only while HomeActivity reports the menu enabled, and
        // any other value hides the title instead. A failing cast to HomeActivity is caught and
        // printed, leaving the title bar as it was.
        arguments?.let { args ->
            try {
                if (args.containsKey("fromBottom")) {
                    if (args.getBoolean("fromBottom")) {
                        when (defaultData.theme?.dashboard_screen?.is_enable_header) {
                            null -> {
                                binding.titleBar.setLeftButton(TitleBarOptions.MENU)
                            }
                            1 -> {
                                if ((requireActivity() as HomeActivity).isMenuEnabled()) {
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
        // The shimmer covers the content while loading. The cached branch below stops it at once;
        // otherwise it runs until the dashboardData observer gets a result, or until loadContent
        // finds the device offline.
        binding.shimmerViewContainer.startShimmer()
        binding.shimmerViewContainer.show()
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val dashboardData = ApiData.instance!!.getDashboardData(requireContext())
        // A stored dashboard with items is drawn immediately and no fetch is started here; only an
        // empty cache calls loadContent.
        if (!dashboardData.hasItems()) {
            loadContent()
        } else {
            binding.swipeRefreshLayout.isRefreshing = false
            binding.shimmerViewContainer.stopShimmer()
            binding.shimmerViewContainer.hide()
            binding.llContainer.show()
            populateDashboard(dashboardData!!)
        }
        // Null values are ignored. Any result ends the refresh spinner and shimmer; Success stores
        // the data as the new cache and builds the sections, while Failure hides the content and
        // shows the timeout image. Observing with viewLifecycleOwner stops delivery once the view
        // is destroyed.
        presenter.dashboardData.observe(viewLifecycleOwner, Observer { viewData ->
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
                    // Saved before populating, so the next onViewCreated can draw this data from
                    // the cache without a fetch.
                    ApiData.instance!!.saveDashboardData(requireContext(), dashboardData)
                    populateDashboard(dashboardData)
                }
                is Result.Failure -> {
                    // Failure hides llContainer again right after the lines above made it visible,
                    // leaving only the timeout image on screen.
                    binding.ivTimeout.visibility = View.VISIBLE
                    binding.ivTimeout.setImageResource(R.drawable.ic_api_timeout)
                    binding.llContainer.visibility = View.GONE
                    binding.shimmerViewContainer.visibility = View.GONE
                }
            }
        })
        //pull to refresh code
        binding.swipeRefreshLayout.setOnRefreshListener(RefreshListener(this))

        // A true loading value reloads the recently viewed list from storage into the existing
        // adapter and shows the section only when that list has items. The isInitialized check
        // skips all of it when the dashboard had no recently viewed section.
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading) {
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
        // A true added value refills the cart section from storage and hides it once the cart is
        // empty. It depends on bindCartProducts having run; without a cart section nothing
        // happens.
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
        // All eight social icons share this fragment as click listener; onClick tells them apart
        // by view id.
        listOf(binding.ivFacebook, binding.ivGoogle, binding.ivLinkedin, binding.ivInstagram, binding.ivTwitter,binding.ivPinterest,binding.ivYoutube,binding.ivTumblr).forEach {
            it.setOnClickListener(this)
        }
        // Sets the badge from the stored cart once when the view is created; the observer below
        // keeps it current afterwards.
        updateCartCount()
        // A second observer on the same added LiveData, so both run on each true value. This one
        // only recounts the stored cart lines and pushes the count to the title bar and
        // HomeActivity, hiding the title bar count at zero.
        viewModel.added.observe(viewLifecycleOwner) { isAdded ->
            if (isAdded) {

                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                val cartProducts =
                    ApiData.instance!!.getCartProducts(requireContext()).size

                if (cartProducts == 0){
                    binding.titleBar.setCartCount(View.GONE, cartProducts.toString())

                    (activity as HomeActivity).updateCartCount(cartProducts.toString())
                } else {
                    binding.titleBar.setCartCount(View.VISIBLE, cartProducts.toString())

                    (activity as HomeActivity).updateCartCount(cartProducts.toString())
                }

            }
        }

        requireActivity()
        // Any implementation_version other than empty or "1" hands ad loading for home_screen to
        // AdLoader with the top and bottom ad containers. With "1" or none, only the per-platform
        // dashboard_page settings are examined.
        val implementationVersion =
            defaultData.theme?.app_monetization?.implementation_version
        if (!implementationVersion.isNullOrEmpty()&&implementationVersion!="1") {
            AdLoader(requireActivity()).loadAds(requireActivity(),defaultData,"home_screen",binding.llAdTop,binding.llAdBottom)
        } else {
            val android = defaultData.theme?.app_monetization?.android
            if (android != null) {
                val dashboardPageToggle = android.dashboard_page_toggle
                if (dashboardPageToggle != null && dashboardPageToggle.toBoolean()) {
                    val dashboardPageAds = android.dashboard_page_ads
                    if (dashboardPageAds != null && dashboardPageAds.hasItems()) {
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


    /**
     * Starts a dashboard fetch when online, or shows the no-internet image when offline. Nothing
     * is returned: the result arrives later through the dashboardData observer registered in
     * onViewCreated, so that observer must exist before the fetch completes. The social bar is
     * hidden here and only populateDashboard shows it again.
     */
    fun loadContent() {
        getFragmentBinding().llSocialIcons.hide()
        // Offline, no request is made, and the pull-to-refresh spinner is stopped in that branch
        // because no result will arrive to stop it.
        if (PriceFormatter.isOnline(requireContext())) {
            getFragmentBinding().shimmerViewContainer.startShimmer()
            getFragmentBinding().shimmerViewContainer.show()
            getFragmentBinding().ivTimeout.hide()
            getFragmentBinding().llContainer.show()
            getFragmentBinding().shimmerViewContainer.startShimmer()
            // Launched in presenter's viewModelScope, so the request is tied to that scope rather
            // than to this fragment's view. The endpoint comes from api_version_info, and the !!
            // requires api_ams_wc_get_async_dashboard to be configured.
            presenter.viewModelScope.launch { presenter.getDashboardData(
                defaultData.api_version_info?.api_ams_wc_get_async_dashboard?.apiUrl!!
            ) }
        } else {
            getFragmentBinding().ivTimeout.run {
                show()
                setImageResource(R.drawable.img_no_internet)
            }
            getFragmentBinding().llContainer.hide()
            getFragmentBinding().shimmerViewContainer.hide()
            getFragmentBinding().swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Adds the horizontal recently viewed section and keeps its root and adapter in fields for the
     * loading observer. Rows come from the recently viewed list in storage, not from
     * layoutData.value; layoutData only supplies the label and colours. With no stored products
     * the section is hidden, not removed, so the observer can show it later.
     */
    @SuppressLint("SetTextI18n")
    fun bindRecentlyViewedProducts(layoutData: DashboardDataItem) {

        val mRecentlyAddedProductStyle  = inflateSectionView(R.layout.layout_recent_products)
        mRecentlyAddedProductLayoutParent = mRecentlyAddedProductStyle.findViewById(R.id.rl_parent)
        val acvRecentlyProductsBackground = mRecentlyAddedProductStyle.findViewById<AmsComposeView>(R.id.acv_recent_product_background)
        val tvRecentProductsHeader = mRecentlyAddedProductStyle.findViewById<TextView>(R.id.tv_header_label)
        val rvRecentlyProducts = mRecentlyAddedProductStyle.findViewById<RecyclerView>(R.id.rv_recent_products)
        val btnRecentProductViews = mRecentlyAddedProductStyle.findViewById<CardView>(R.id.cv_more_info)
        // The more button is hidden for this section, and nothing in this class shows it again.
        btnRecentProductViews.visibility = View.GONE

        // Colours follow one pattern throughout the sections: a non-null colour object is drawn by
        // the compose view through AppConfig.toComposeData, otherwise the plain hex string is
        // parsed. Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException on text it does not recognise.
        if (layoutData.style?.section_bg_color_object == null) {
            mRecentlyAddedProductLayoutParent.setBackgroundColor(Color.parseColor(layoutData.style?.section_bg_color ?: "#FFFFFF"))
        } else {
            layoutData.style?.section_bg_color_object?.app_data?.let {
                acvRecentlyProductsBackground.setComposeData(
                    AppConfig.toComposeData(it)
                )
            }
        }

        tvRecentProductsHeader.text = Html.fromHtml(layoutData.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

        // Without a heading object, section_heading_color goes to Color.parseColor with no
        // default, so it must hold a valid colour.
        if (layoutData.style?.section_heading_color_object?.app_data == null) {
            tvRecentProductsHeader.setTextColor(Color.parseColor(layoutData.style?.section_heading_color))
        } else {
            // With a heading object, only the first entry of its colour list is used, falling back
            // to black for a missing hex; an empty list leaves the inflated text colour.
            layoutData.style?.section_heading_color_object?.app_data?.colors?.let {
                if (it.isNotEmpty()) {
                    tvRecentProductsHeader.setTextColor(
                        Color.parseColor(
                            (layoutData.style?.section_heading_color_object?.app_data?.colors?.get(
                                0
                            ))?.hex ?: "#000000"
                        )
                    )
                }
            }
        }

        if (layoutData.style?.section_button_color_object?.app_data == null) {
            btnRecentProductViews.setCardBackgroundColor(
                Color.parseColor(
                    layoutData.style?.section_button_color ?: "#FFFFFF"
                )
            )
        } else {
            layoutData.style?.section_button_color_object?.app_data?.colors?.let {
                if (it.isNotEmpty()) {
                    btnRecentProductViews.setCardBackgroundColor(
                        Color.parseColor(
                            (layoutData.style?.section_button_color_object?.app_data?.colors?.get(
                                0
                            ))?.hex ?: "#FFFFFF"
                        )
                    )
                }
            }
        }

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }

        // Read once here for the initial rows and the empty check; later refreshes come through
        // the loading observer.
        val recentlyAddedProducts = ApiData.instance!!.getRecentlyViewedProducts(requireContext())
        rvRecentlyProducts.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // bindRow receives the position, the item, the list and the row view; only the item and
        // the view are used here.
        recentProductsAdapter = SimpleListAdapter<Value>(
            layoutResId = R.layout.layout_item_recent_products,
            initialItems = recentlyAddedProducts,
            bindRow = { colorPosition, item, list, view ->
                val composeItem = view.findViewById<AmsComposeView>(R.id.comp_view)
                val ivRecentProduct = view.findViewById<ImageView>(R.id.iv_recent_product)
                val cvProductCardView = view.findViewById<CardView>(R.id.cv_parent)
                val tvProductName = view.findViewById<TextView>(R.id.tv_product_title)
                val llReviewContainer = view.findViewById<LinearLayout>(R.id.ll_rating)
                val rbProductRating = view.findViewById<RatingBar>(R.id.rb_product)
                val tvReviewCount = view.findViewById<TextView>(R.id.tv_review_count)
                val tvProductPrice = view.findViewById<TextView>(R.id.tv_old_price)
                val tvProductRegularPrice = view.findViewById<TextView>(R.id.tv_new_price)
                val tvInStockText = view.findViewById<TextView>(R.id.tv_quantity)
                val tvSaleBannerParent =
                    view.findViewById<CardView>(R.id.cv_product_percentage)
                val tvSaleBannerText =
                    view.findViewById<TextView>(R.id.tv_discount_percent)
                bindDiscountBadge(
                    this, item,
                    tvSaleBannerParent,
                    tvSaleBannerText
                )
                item.let {
                    // The card colour is set on each bind: a colour object goes to the row's
                    // compose view, otherwise a non-empty section_button_color tints the card
                    // directly.
                    if (layoutData.style.section_button_color_object == null) {
                        if (layoutData.style.section_button_color?.isNotEmpty() == true) {
                            cvProductCardView.setCardBackgroundColor(
                                ColorStateList.valueOf(
                                    Color.parseColor(
                                        layoutData.style.section_button_color
                                    )
                                )
                            )
                        }
                    } else {
                        composeItem.setComposeData(
                            AppConfig.toComposeData(
                                layoutData.style.section_button_color_object.app_data
                            )
                        )
                    }
                    // Rows load the full src of the first image; a product with no images loads
                    // nothing.
                    if (it.images?.isNotEmpty() == true) {
                        ivRecentProduct.loadImage(
                            it.images!![0].src
                        )
                    }
                    // getStockStatus returns the label and an in-stock flag. The label is coloured
                    // with in_stock or out_of_stock, and the view is hidden when the label is
                    // empty or null.
                    val priceDetails = PriceFormatter.getStockStatus(
                        requireContext(), it, this.currencyCode
                    )
                    if (priceDetails.first?.isNotEmpty() == true) {
                        tvInStockText.text = priceDetails.first
                        if (priceDetails.second) {
                            tvInStockText.setTextColor(requireContext().getColor(R.color.in_stock))
                        } else {
                            tvInStockText.setTextColor(requireContext().getColor(R.color.out_of_stock))
                        }
                    }
                    tvInStockText.visible(!priceDetails.first.isNullOrEmpty())
                    tvProductName.text = it.name.orEmpty().decodeHtml()
                    llReviewContainer.visible(showRating)
                    // A rating that is missing or not a number, such as "", shows as 0 stars; the
                    // count is shown in brackets, for example "(12)".
                    rbProductRating.rating = it.average_rating?.toFloatOrNull() ?: 0f
                    tvReviewCount.text = "(" + it.rating_count + ")"
                    val prices = PriceFormatter.getPrices(it, defaultData)
                    val price =
                        PriceFormatter.getPrices(it, defaultData).first.replace(
                            Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), ""
                        )
                    val regularPrice =
                        PriceFormatter.getPrices(it, defaultData).second.replace(
                            Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), ""
                        )
                    val base = price.toFloatOrNull()
                    val sale = regularPrice.toFloatOrNull()
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    val settingsData = ApiData.instance!!.getSettingsData(requireContext())
                    // prePrice formats the first price and reguPrice the second, both with the
                    // store settings and the decoded currency symbol. reguPrice is always shown,
                    // prePrice only as the struck-through price. The settings must be stored, as
                    // the !! requires.
                    val prePrice = PriceFormatter.formatPrice(
                        prices.first, settingsData!!,
                        Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
                    )
                    val reguPrice = PriceFormatter.formatPrice(
                        prices.second, settingsData,
                        Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
                    )
                    // The struck-through price appears only when the first price is non-empty, the
                    // product is on sale and its numeric value from getPriceDouble is not 0.0.
                    // Example: first price "25" on a sale product shows the formatted 25 struck
                    // through beside the second price; an empty first price hides it.
                    val oldPriceValue = PriceFormatter.getPriceDouble(
                        prices.first, settingsData,
                        Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
                    )
                    if ((prices.first.isNotEmpty()) && it.on_sale == true && (oldPriceValue != 0.0)) {
                        tvProductPrice.show()
                        tvProductPrice.setStrikeThroughText(prePrice)
                    } else {
                        tvProductPrice.hide()
                    }
                    tvProductRegularPrice.text = reguPrice
                    // Tapping the card passes the product with action code 3, the same code the
                    // cart rows and the fixed product slots in bindProductSection use.
                    cvProductCardView.setOnClickListener(
                        ClickActionListener(this, item, 3)
                    )
                }
            }
        )

        rvRecentlyProducts.adapter = recentProductsAdapter
        rvRecentlyProducts.post {
            // Stretch the compose background over the whole section once it is laid out
            acvRecentlyProductsBackground.layoutParams.height = mRecentlyAddedProductLayoutParent.height
            acvRecentlyProductsBackground.requestLayout()
        }

        // Hidden rather than skipped, so the loading observer can show it once products have been
        // viewed.
        if (recentlyAddedProducts.isEmpty()) {
            mRecentlyAddedProductLayoutParent.visibility = View.GONE
        }

        // The separator is added whether or not the section is visible.
        addSeparatorView()
    }

    /**
     * Appends a thin full-width line in the home_views_separator colour to llContainer after
     * whatever was added last, so each bind method that calls it at its end gets a line below its
     * own section.
     */
    fun addSeparatorView() {
        val separatorView = View(requireContext())
        // The height is in raw pixels, so the line is one physical pixel thick at every screen
        // density.
        val layoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.MATCH_PARENT, 1 // Height in pixels
        )
        separatorView.layoutParams = layoutParams
        separatorView.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.home_views_separator
            )
        )
        getFragmentBinding().llContainer.addView(
            separatorView
        )
    }


    // Builds the dashboard sections from the enabled items, or opens the single web view
    // directly when the dashboard holds nothing else.
    fun populateDashboard(dashboardData: DashboardData) {
        // Only items whose enable equals 1 are kept; 0, any other value and null are dropped
        // before sorting.
        val disableDashboardData = java.util.ArrayList<DashboardDataItem>();

        dashboardData.forEach { i ->
            if (i.enable == 1) {
                disableDashboardData.add(i)
            }
        }

        // Sorted with DashboardPositionComparator before any view is built; because the bind
        // methods append to llContainer in call order, this order becomes the on-screen order of
        // the sections.
        val orderedData = disableDashboardData.sortedWith(DashboardPositionComparator())

        // Web-view-only dashboards skip the sections: either a single enabled item that is a
        // web_view, or two items where a home_header comes first and a web_view second. Example:
        // [home_header, web_view] opens the page full screen, while [home_header, banner,
        // web_view] builds sections and embeds the page inline.
        if (orderedData.isNotEmpty() && ((orderedData.size == 1 && orderedData[0].style.view_type == "web_view") || (orderedData.size == 2 && orderedData[0].style.view_type == "home_header" && orderedData[1].style.view_type == "web_view"))) {
            val webViewItem = orderedData.last()

            if (webViewItem.style.view_type == "web_view") {
                // With an empty value list nothing opens and no sections are built; only the
                // social bar below is set up.
                webViewItem.value?.let { valueList ->
                    if (valueList.isNotEmpty()) {
                        val webViewValue = webViewItem.value!![0];
                        val fragment = CustomWebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", webViewValue.target_url)
                        bundle.putBoolean("fromBottom", true)
                        // The page gets the home header when is_enable_header is missing, or when
                        // it is 1 and HomeActivity reports the home header enabled;
                        // disable_webview_header is true in both cases.
                        val showBottomOrBottomBar =
                            if (defaultData.theme?.dashboard_screen?.is_enable_header == null) {
                                true
                            } else {
                                defaultData.theme?.dashboard_screen?.is_enable_header == 1 && (requireActivity() as HomeActivity).isHomeHeaderEnabled()
                            }
                        if (showBottomOrBottomBar) {
                            bundle.putBoolean("show_home_header", true)
                            bundle.putBoolean("disable_webview_header", true)
                        } else {
                            bundle.putBoolean("show_home_header", false)
                            bundle.putBoolean("disable_webview_header", true)
                        }
                        bundle.putBoolean("fromBottom", true)
                        fragment.arguments = bundle
                        (requireActivity() as HomeActivity).isWebViewOpen = true
                        (requireActivity() as HomeActivity).webViewFragment = fragment
                        (requireActivity() as HomeActivity).setTitleBarListener(this)
                        // HomeActivity is first told that the web view is open, given the fragment
                        // and given this fragment as title bar listener, and only then asked to
                        // show it.
                        HomeActivity.showWebViewFragment(requireActivity() as HomeActivity, fragment)
                    }
                }

            }
        } else {


            // Each remaining item is dispatched on style.view_type; any type not listed here, such
            // as home_header, adds nothing.
            orderedData.forEach { dashboardItem ->
                val dashBoardItemType = dashboardItem.style.view_type
                when (dashBoardItemType) {

                    "banner" -> {
                        if (dashboardItem.enable.toBoolean()) {
                            // The banner is one of the sections that get no separator after them.
                            val llBanner = inflateSectionView(R.layout.layout_banner)

                            val rlParent = llBanner.findViewById<RelativeLayout>(R.id.ll_banner)
                            val ivBanner = llBanner.findViewById<ImageView>(R.id.iv_banner)
                            val tvBanner = llBanner.findViewById<TextView>(R.id.tv_banner)
                            val amsComposeView =
                                llBanner.findViewById<AmsComposeView>(R.id.ams_compose_view)
                            // Posted so it runs on the main thread after this binding returns,
                            // with the compose view and the parent it works on.
                            amsComposeView.post(
                                SectionBackgroundRunnable(
                                    2, amsComposeView,
                                    rlParent
                                )
                            )


                            // A banner with items shows the first item's image_src. Without items
                            // the solid colour is used instead: the colour object if set, else a
                            // non-empty hex, else the inflated background stays.
                            if (dashboardItem.value.hasItems()) {
                                ivBanner.show()
                                ivBanner.loadImage(dashboardItem.value!![0].image_src)
                            } else {
                                if (dashboardItem.style.main_banner_solid_color_object?.app_data != null) {
                                    amsComposeView.setComposeData(
                                        AppConfig.toComposeData(
                                            dashboardItem.style.main_banner_solid_color_object.app_data!!
                                        )
                                    )
                                } else if (!dashboardItem.style.main_banner_solid_color.isNullOrEmpty()) {
                                    rlParent.setBackgroundColor(
                                        Color.parseColor(dashboardItem.style.main_banner_solid_color)
                                    )
                                }
                            }

                            // Banner text colour: the first colour of the font colour object,
                            // black when that entry has no hex, or else the plain hex; with
                            // neither, the inflated colour stays.
                            if (dashboardItem.style.main_banner_font_color_object?.app_data != null) {
                                val appData = dashboardItem.style.main_banner_font_color_object!!.app_data

                                if (appData!!.colors.hasItems()) {
                                    val hexValue = appData.colors!![0].hex
                                    tvBanner.setTextColor(
                                        ColorStateList.valueOf(Color.parseColor(if (hexValue != null) hexValue else "#000000"))
                                    )
                                }
                            } else if (!dashboardItem.style.main_banner_font_color.isNullOrEmpty()) {
                                tvBanner.setTextColor(
                                    Color.parseColor(dashboardItem.style.main_banner_font_color)
                                )
                            }

                            tvBanner.text = dashboardItem.style.main_banner_text
                            // The font size arrives as text such as "20px"; "px" is removed and
                            // the number multiplied by 1.4, so "20px" becomes 28.0, which textSize
                            // takes as sp. Text that is not a number after the removal throws
                            // NumberFormatException.
                            if (dashboardItem.style.main_banner_font_size.isNotEmpty()) {
                                tvBanner.textSize =
                                    (dashboardItem.style.main_banner_font_size.replace("px", "").toDouble() * 1.4).toFloat()
                            }
                            // The font is loaded from the app assets as fonts/ followed by
                            // main_banner_font_name and ".ttf"; a missing or unreadable file is
                            // caught and printed, and the default typeface stays.
                            try {
                                if (!dashboardItem.style.main_banner_font_name.isNullOrEmpty()) {
                                    val font = Typeface.createFromAsset(
                                        requireContext().assets,
                                        "fonts/" + dashboardItem.style.main_banner_font_name + ".ttf"
                                    )
                                    tvBanner.typeface = font
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Alignment uses flex names: "flex-end" aligns to the end,
                            // "flex-start" to the start, anything else centres horizontally, and a
                            // missing setting leaves the inflated gravity. It is read from the
                            // dashboard theme, not from the item's style.
                            defaultData.theme?.dashboard_screen?.main_banner_text_align?.let {
                                when (it) {
                                    "flex-end" -> tvBanner.gravity = Gravity.END
                                    "flex-start" -> tvBanner.gravity = Gravity.START
                                    else -> tvBanner.gravity = Gravity.CENTER_HORIZONTAL
                                }
                            }
                        }
                    }
                    "prod_1xn" -> {
                        // prod_1xn covers two kinds: recently viewed products, or the cart when
                        // item_type is cart, both compared ignoring case. Any other item type adds
                        // nothing.
                        when {
                            dashboardItem.enable == 1 && dashboardItem.item_type.equals("recently_viewed_products", true) -> bindRecentlyViewedProducts(dashboardItem)
                            dashboardItem.item_type.equals("cart", true) -> bindCartProducts(dashboardItem)
                        }
                    }
                    "prod_1_2" -> {
                        if (dashboardItem.enable == 1) {
                            bindProductSection(dashboardItem)
                        }
                    }
                    "blog_2x2" -> {
                        if (dashboardItem.enable == 1) {
                            addBlogsSection(dashboardItem)
                        }
                    }
                    "blog_1xn" -> {
                        if (dashboardItem.enable == 1) {
                            bindRecentBlogs(dashboardItem)
                        }
                    }
                    "page_nx1" -> {
                        if (dashboardItem.enable == 1) {
                            // Pages list: when there are more than five pages, the list is cut to
                            // its first four and the more row shown. Example: six pages show four
                            // plus the more row; five pages show all five without it.
                            val llPages = inflateSectionView(R.layout.layout_home_pages)

                            val rvPages = llPages.findViewById<RecyclerView>(R.id.rv_pages)
                            val llParent = llPages.findViewById<LinearLayout>(R.id.ll_parent)
                            val rlMorePages = llPages.findViewById<RelativeLayout>(R.id.rl_more_pages)
                            var tempPageList = dashboardItem.value ?: ArrayList()
                            if (tempPageList.size > 5) {
                                tempPageList = tempPageList.subList(0, 4)
                                rlMorePages.visibility = View.VISIBLE
                            }
                            // Vertical list; a tap on a page goes to OpenPageAction with this
                            // fragment.
                            rvPages.layoutManager = LinearLayoutManager(requireContext())
                            rvPages.adapter =
                                PagesAdapter(tempPageList, OpenPageAction(this@DashboardFragment))

                            // An empty or missing list hides the parent. No separator is added for
                            // this section.
                            if (tempPageList.isEmpty()) {
                                llParent.visibility = View.GONE
                            }

                            rlMorePages.setOnClickListener(
                                ClickActionListener(
                                    this@DashboardFragment,
                                    dashboardItem,
                                    5
                                )
                            )
                        }
                    }
                    "blog_cat_2x2" -> {
                        if (dashboardItem.enable == 1) {
                            bindBlogCategories(dashboardItem)
                        }
                    }
                    "cate_2xn" -> {
                        if (dashboardItem.enable == 1) {
                            addProductCategoriesSection(dashboardItem)
                        }
                    }

                    "prod_4x1" -> {
                        // Featured products: up to four items stacked vertically, each row bound
                        // by ProductCardBinder, with a divider between rows.
                        if (dashboardItem.enable == 1) {
                            val rlFeaturedProducts =
                                inflateSectionView(R.layout.layout_featured_products)
                            val rlParent = rlFeaturedProducts.findViewById<RelativeLayout>(R.id.rl_parent)
                            val amsFeaturedBackground =
                                rlFeaturedProducts.findViewById<AmsComposeView>(R.id.acv_featured_product_background)
                            val tvHeaderLabel =
                                rlFeaturedProducts.findViewById<TextView>(R.id.tv_header_label)
                            val rvFeaturedProducts =
                                rlFeaturedProducts.findViewById<RecyclerView>(R.id.rv_featured_products)
                            val moreButton = rlFeaturedProducts.findViewById<CardView>(R.id.cv_more_info)
                            val moreIconView = rlFeaturedProducts.findViewById<ImageView>(R.id.iv_more_info)

                            // Same colour pattern as the other sections; the plain background
                            // falls back to white.
                            if (dashboardItem.style.section_bg_color_object == null) {
                                rlParent.setBackgroundColor(
                                        Color.parseColor(
                                            dashboardItem.style.section_bg_color
                                                ?: "#FFFFFF"
                                        )
                                )
                            } else {
                                dashboardItem.style.section_bg_color_object.app_data?.let {
                                    amsFeaturedBackground.setComposeData(AppConfig.toComposeData(it))
                                }
                            }

                            // The more button passes the whole dashboard item with action code 4,
                            // shared with the sale grid and the more button in bindProductSection.
                            moreButton.setOnClickListener(
                                ClickActionListener(
                                    this@DashboardFragment,
                                    dashboardItem,
                                    4
                                )
                            )

                            tvHeaderLabel?.text = Html.fromHtml(
                                dashboardItem.label ?: "",
                                Html.FROM_HTML_MODE_LEGACY
                            ).toString()

                            // As in the other sections, the plain heading colour has no default,
                            // while the object path falls back to black for a missing hex.
                            if (dashboardItem.style.section_heading_color_object?.app_data == null) {
                                tvHeaderLabel?.setTextColor(
                                    Color.parseColor(
                                        dashboardItem.style.section_heading_color
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_heading_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    tvHeaderLabel?.setTextColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#000000")
                                    )
                                }
                            }

                            // More icon tint: the plain section_button_text_color has no default
                            // either, while the object path uses its first colour or black.
                            if (dashboardItem.style.section_button_text_color_object?.app_data == null) {
                                moreIconView.setImageTintList(
                                    ColorStateList.valueOf(Color.parseColor(dashboardItem.style.section_button_text_color))
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_text_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    moreIconView.setImageTintList(
                                        ColorStateList.valueOf(Color.parseColor(if (hexValue != null) hexValue else "#000000"))
                                    )
                                }
                            }

                            if (dashboardItem.style.section_button_color_object?.app_data == null) {
                                moreButton.setCardBackgroundColor(
                                    Color.parseColor(
                                        if (dashboardItem.style.section_button_color != null) dashboardItem.style.section_button_color else "#FFFFFF"
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    moreButton.setCardBackgroundColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#FFFFFF")
                                    )
                                }
                            }

                            rvFeaturedProducts.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL, false)
                            var tempValueList = dashboardItem.value ?: ArrayList()
                            // Lists longer than four are cut to their first four; for example
                            // seven products show four. subList returns a view backed by the
                            // original list, not a copy.
                            if (tempValueList.size > 4) {
                                tempValueList = tempValueList.subList(0, 4)
                            }
                            rvFeaturedProducts.adapter =
                                SimpleListAdapter(
                                    R.layout.layout_item_featured_product,
                                    tempValueList,
                                    ProductCardBinder(this@DashboardFragment)
                                )
                            rvFeaturedProducts.post(SectionBackgroundRunnable(0, amsFeaturedBackground, rlParent))

                            rvFeaturedProducts.addItemDecoration(
                                DividerItemDecoration(
                                    requireContext(),
                                    DividerItemDecoration.VERTICAL
                                ).apply {
                                    setDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.bg_grid_divider)!!)
                                })

                            // Visibility checks the untrimmed value, so an empty or missing list
                            // hides the section; the separator below is still added.
                            if (dashboardItem.value.isNullOrEmpty()) {
                                rlParent.visibility = View.GONE
                            }
                            addSeparatorView()
                        }
                    }
                    "prod_2x2" -> {
                        // Sale grid: up to four products in two columns, bound by
                        // ProductItemBinder, which also receives the RecyclerView.
                        if (dashboardItem.enable == 1) {
                            val rlSaleProducts =
                                inflateSectionView(R.layout.layout_sale_products)
                            val rlParent = rlSaleProducts.findViewById<RelativeLayout>(R.id.rl_parent)
                            val amsSaleProductsBackground =
                                rlSaleProducts.findViewById<AmsComposeView>(R.id.acv_sale_products_background)
                            val amsSaleProductItemBackground =
                                rlSaleProducts.findViewById<AmsComposeView>(R.id.acv_sale_product_item_background)
                            val cvProduct = rlSaleProducts.findViewById<CardView>(R.id.cv_product)
                            val rvSaleProduct =
                                rlSaleProducts.findViewById<RecyclerView>(R.id.rv_sale_product)
                            val tvHeaderLabel = rlSaleProducts.findViewById<TextView>(R.id.tv_header_label)
                            val moreButton = rlSaleProducts.findViewById<CardView>(R.id.cv_more_info)
                            val moreIconView = rlSaleProducts.findViewById<ImageView>(R.id.iv_more_info)

                            if (dashboardItem.style.section_bg_color_object == null) {
                                rlParent.setBackgroundColor(
                                    Color.parseColor(
                                        dashboardItem.style.section_bg_color ?: "#FFFFFF"
                                    )
                                )
                            } else {
                                amsSaleProductsBackground.setComposeData(
                                    AppConfig.toComposeData(dashboardItem.style.section_bg_color_object.app_data)
                                )
                            }
                            // section_button_color colours the product card here and, further
                            // down, the more button too, each with white as the plain default.
                            if (dashboardItem.style.section_button_color_object == null) {
                                cvProduct.setCardBackgroundColor(
                                    Color.parseColor(dashboardItem.style.section_button_color ?: "#FFFFFF")
                                )
                            } else {
                                if (dashboardItem.style.section_button_color_object.app_data != null) {
                                    amsSaleProductItemBackground?.setComposeData(AppConfig.toComposeData(dashboardItem.style.section_button_color_object.app_data!!))
                                }
                            }

                            moreButton.setOnClickListener(
                                ClickActionListener(
                                    this@DashboardFragment,
                                    dashboardItem,
                                    4
                                )
                            )

                            tvHeaderLabel?.text = Html.fromHtml(
                                dashboardItem.label ?: "",
                                Html.FROM_HTML_MODE_LEGACY
                            ).toString()

                            if (dashboardItem.style.section_heading_color_object?.app_data == null) {
                                tvHeaderLabel?.setTextColor(
                                    Color.parseColor(
                                        dashboardItem.style.section_heading_color
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_heading_color_object.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    tvHeaderLabel?.setTextColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#000000")
                                    )
                                }
                            }

                            if (dashboardItem.style.section_button_text_color_object?.app_data == null) {
                                moreIconView.setImageTintList(
                                    ColorStateList.valueOf(Color.parseColor(dashboardItem.style.section_button_text_color))
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_text_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    moreIconView.setImageTintList(
                                        ColorStateList.valueOf(Color.parseColor(if (hexValue != null) hexValue else "#000000"))
                                    )
                                }
                            }

                            if (dashboardItem.style.section_button_color_object?.app_data == null) {
                                moreButton.setCardBackgroundColor(
                                    Color.parseColor(
                                        if (dashboardItem.style.section_button_color != null) dashboardItem.style.section_button_color else "#FFFFFF"
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    moreButton.setCardBackgroundColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#FFFFFF")
                                    )
                                }
                            }

                            // Trimmed to four like the featured list; with two columns that is at
                            // most two rows.
                            var tempValueList = dashboardItem.value ?: ArrayList()
                            if (tempValueList.size > 4) {
                                tempValueList = tempValueList.subList(0,4)
                            }
                            val spanCount = 2
                            rvSaleProduct.layoutManager = GridLayoutManager(requireContext(), spanCount)

                            rvSaleProduct.adapter =
                                SimpleListAdapter(
                                    R.layout.layout_item_sale_product,
                                    tempValueList,
                                    ProductItemBinder(
                                        this@DashboardFragment,
                                        rvSaleProduct
                                    )
                                )
                            rvSaleProduct.post(SectionBackgroundRunnable(0, amsSaleProductsBackground, rlParent))

                            // Add the grid dividers
                            rvSaleProduct.addItemDecoration(
                                DividerItemDecoration(
                                    requireContext(),
                                    DividerItemDecoration.HORIZONTAL
                                ).apply {
                                    setDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.bg_grid_divider)!!)
                                })
                            // Together with the horizontal divider above, this draws lines between
                            // the two columns and between the rows.
                            rvSaleProduct.addItemDecoration(
                                DividerItemDecoration(
                                    requireContext(),
                                    DividerItemDecoration.VERTICAL
                                ).apply {
                                    setDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.bg_grid_divider)!!)
                                })

                            // The check uses the untrimmed list; an empty or missing one hides the
                            // section, while the separator is still appended.
                            if (dashboardItem.value.isNullOrEmpty()) {
                                rlParent.visibility = View.GONE
                            }
                            addSeparatorView()
                        }
                    }
                    "blog_banner" -> {
                        if (dashboardItem.enable == 1) {
                            bindBlogBanner(dashboardItem)
                        }
                    }
                    "web_view" -> {
                        // An enabled web_view among other sections is embedded inline: a new
                        // FrameLayout goes into fragmentContainer, not llContainer, and a nested
                        // CustomWebViewFragment is added into it. With no first value or an empty
                        // target_url nothing is added.
                        if (dashboardItem.enable == 1) {
                            val url = if (dashboardItem.value?.isNotEmpty() == true) dashboardItem.value!![0].target_url else ""

                            if (!url.isNullOrEmpty()) {
                                val frameLayout = FrameLayout(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT
                                    )
                                    // A generated id gives the transaction a container id that
                                    // does not clash with ids from the inflated layouts.
                                    id = View.generateViewId()
                                }
                                val nestedWebViewFragment = CustomWebViewFragment()
                                val bundle = Bundle()
                                bundle.putString("url", url)
                                // The arguments mark the page as nested and switch off the home
                                // header, the free plan display and the web view header.
                                bundle.putBoolean("is_nested_webview", true)
                                bundle.putBoolean("show_home_header", false)
                                bundle.putBoolean("show_free_plan", false)
                                bundle.putBoolean("disable_webview_header", true)
                                nestedWebViewFragment.arguments = bundle

                                with(binding) {
                                    fragmentContainer.addView(frameLayout)
                                    // Added through parentFragmentManager, so the nested page is a
                                    // sibling of this fragment rather than its child. commit only
                                    // schedules the transaction, so the page attaches when the
                                    // manager next runs pending transactions, not inside this
                                    // loop.
                                    val fragmentManager = parentFragmentManager
                                    fragmentManager.beginTransaction().apply {
                                        add(frameLayout.id, nestedWebViewFragment, "someTag1")
                                        commit()
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        //ams_social_icon_bar
        if (defaultData.theme?.app_settings?.app_social_links == null) {
            binding.llSocialIcons.visibility = View.GONE
        } else {
            // Each icon is shown only when its link is non-empty. The bar is then shown if at
            // least one icon is visible, so a links object whose fields are all empty hides the
            // whole bar.
            defaultData.theme?.app_settings?.app_social_links?.let { socialLinks ->
                with(binding) {
                    ivFacebook.showIf(socialLinks.facebook.isNullOrEmpty().not()) // visibility for facebook icon
                    ivGoogle.showIf(socialLinks.google.isNullOrEmpty().not()) // visibility for google icon
                    ivLinkedin.showIf(socialLinks.linkedin.isNullOrEmpty().not()) // visibility for linkedin icon
                    ivInstagram.showIf(socialLinks.instagram.isNullOrEmpty().not()) // visibility for instagram icon
                    ivTwitter.showIf(socialLinks.twitter.isNullOrEmpty().not()) // visibility for twitter icon
                    ivPinterest.showIf(socialLinks.pintrest.isNullOrEmpty().not()) // visibility for pinterest icon
                    ivYoutube.showIf(socialLinks.youtube.isNullOrEmpty().not()) // visibility for youtube icon
                    ivTumblr.showIf(socialLinks.tumblr.isNullOrEmpty().not()) // visibility for tumblr icon
                }
            }

            with(binding) {
                if (arrayOf<View>(ivFacebook, ivGoogle, ivLinkedin, ivInstagram, ivTwitter, ivPinterest, ivYoutube, ivTumblr).any { it.visibility == View.VISIBLE }) {
                    llSocialIcons.visibility = View.VISIBLE // visibility to Social Icons Bar.
                } else {
                    llSocialIcons.visibility = View.GONE // gone to social icon bar.
                }
            }

        }
    }


    /**
     * Adds the blog categories section: colours, a more button with action code 6, and the
     * categories in a list or a grid. A tap opens PostListFragment with the tapped category's id
     * and title.
     */
    fun bindBlogCategories(dashboardDataItem: DashboardDataItem) {
        val view = inflateSectionView(R.layout.layout_blog_categories)
        val rlParent =
            view.findViewById<RelativeLayout>(R.id.rl_blog_category_parent)
        val tvHeaderLabel = view.findViewById<TextView>(R.id.tv_header_label)
        val rvBlogCategories = view.findViewById<RecyclerView>(R.id.rv_blog_categories)
        val acvBlogBackground = view.findViewById<AmsComposeView>(R.id.acv_blog_background)
        val cvMoreInfo = view.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = view.findViewById<ImageView>(R.id.iv_more_info)
        // Without a background object, a missing or empty hex keeps the inflated background
        // instead of defaulting to white.
        if (dashboardDataItem.style.section_bg_color_object == null) {
            if (!dashboardDataItem.style.section_bg_color.isNullOrEmpty()) {
                rlParent.setBackgroundColor(
                    Color.parseColor(dashboardDataItem.style.section_bg_color)
                )
            }
        } else {
            acvBlogBackground.setComposeData(AppConfig.toComposeData(dashboardDataItem.style.section_bg_color_object.app_data))
        }
        cvMoreInfo.setOnClickListener(ClickActionListener(this, dashboardDataItem, 6))
        // Markup and entities are reduced to plain text, so "Tips &amp; News" shows as "Tips &
        // News". A null label gives an empty header.
        tvHeaderLabel.text =
            Html.fromHtml(dashboardDataItem.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        if (dashboardDataItem.style.section_heading_color_object?.app_data == null) {
            tvHeaderLabel.setTextColor(Color.parseColor(dashboardDataItem.style.section_heading_color))
        } else {
            if (!dashboardDataItem.style.section_heading_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_heading_color_object
                    .app_data.colors[0]
                tvHeaderLabel.setTextColor(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(dashboardDataItem.style.section_button_text_color)
            )
        } else {
            if (!dashboardDataItem.style.section_button_text_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_text_color_object
                    .app_data.colors[0]
                ivMoreInfo.imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_color_object?.app_data == null) {
            cvMoreInfo.setCardBackgroundColor(
                Color.parseColor(dashboardDataItem.style.section_button_color ?: "#FFFFFF")
            )
        } else {
            if (!dashboardDataItem.style.section_button_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_color_object
                    .app_data.colors[0]
                cvMoreInfo.setCardBackgroundColor(
                    Color.parseColor(
                        color.hex ?: "#FFFFFF"
                    )
                )
            }
        }
        // The cast does not copy: categories is the item's own list, so the removals below also
        // change dashboardDataItem.value.
        val categories = if (dashboardDataItem.value?.isNotEmpty() == true) {
            dashboardDataItem.value as ArrayList<Value>
        } else {
            arrayListOf<Value>()
        }
        // Hide the default "uncategorized" blog category. Walking backwards keeps the indices not
        // yet visited valid after a removal.
        for (i in (0 until categories.size).reversed()) {
            if (i < categories.size) {
                // Slugs are compared ignoring case, so "Uncategorized" and "UNCATEGORISED" are
                // dropped as well.
                if (categories[i].slug.equals("uncategorized", true)
                    || categories[i].slug.equals("uncategorised", true)
                ) {
                    categories.remove(categories[i])
                }
            }
        }
        // Checked after the removal, so a section whose only category is uncategorized is hidden.
        if (categories.isEmpty()) {
            rlParent.visibility = View.GONE
        }
        // Shared by both adapters: a tap passes the category id and title, which become the
        // categories and category_title arguments.
        val blogColumnEvent: ((blogId: String, blogTitle: String) -> Unit) =
            { blogId: String, blogTitle: String ->
                val fragment = PostListFragment()
                val bundle = Bundle()
                bundle.putString("categories", blogId)
                bundle.putString("category_title", blogTitle)
                fragment.arguments = bundle
                openFragment(fragment)
            }
        // One column uses the columns adapter in a vertical list; any other count uses a grid with
        // that many columns, for example 3 gives three columns.
        if (dashboardDataItem.style.blog_categories_columns == 1) {
            rvBlogCategories.layoutManager = LinearLayoutManager(requireContext())
            rvBlogCategories.adapter = BlogCategoriesColumnsAdapter(
                requireContext(),
                categories,
                dashboardDataItem.style,
                blogColumnEvent
            )
        } else {
            rvBlogCategories.layoutManager =
                GridLayoutManager(requireContext(), dashboardDataItem.style.blog_categories_columns)
            rvBlogCategories.adapter = BlogCategoriesAdapter(
                requireContext(),
                categories,
                dashboardDataItem.style,
                blogColumnEvent
            )
        }
        rvBlogCategories.isNestedScrollingEnabled = false
        // The background runnable gets code 1 here, the same code the blogs grid and product
        // categories sections pass.
        rvBlogCategories.post(SectionBackgroundRunnable(1, acvBlogBackground, rlParent))
        addSeparatorView()
    }

    /**
     * Adds a horizontal section of the stored cart lines, reusing the recently viewed layout, and
     * keeps its root and adapter in fields for the added observer. Names, prices and images come
     * from what was stored in each line; stock, badge and tap come from originalProduct when the
     * line has one.
     */
    @SuppressLint("SetTextI18n")
    fun bindCartProducts(dashboardDataItem: DashboardDataItem) {
        val view = inflateSectionView(R.layout.layout_recent_products)
        mCartLayoutParent = view.findViewById(R.id.rl_parent)
        val acvRecentProductBackground =
            view.findViewById<AmsComposeView>(R.id.acv_recent_product_background)
        val tvHeaderLabel = view.findViewById<TextView>(R.id.tv_header_label)
        val rvRecentProducts = view.findViewById<RecyclerView>(R.id.rv_recent_products)
        val cvMoreInfo = view.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = view.findViewById<ImageView>(R.id.iv_more_info)
        if (dashboardDataItem.style.section_bg_color_object == null) {
            mCartLayoutParent.setBackgroundColor(
                Color.parseColor(dashboardDataItem.style.section_bg_color ?: "#FFFFFF")
            )
        } else {
            if (dashboardDataItem.style.section_bg_color_object.app_data != null) {
                acvRecentProductBackground.setComposeData(AppConfig.toComposeData(dashboardDataItem.style.section_bg_color_object.app_data))
            }
        }
        tvHeaderLabel.text =
            Html.fromHtml(dashboardDataItem.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        if (dashboardDataItem.style.section_heading_color_object?.app_data == null) {
            tvHeaderLabel.setTextColor(Color.parseColor(dashboardDataItem.style.section_heading_color))
        } else {
            if (!dashboardDataItem.style.section_heading_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_heading_color_object
                    .app_data.colors[0]
                tvHeaderLabel.setTextColor(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_color_object?.app_data == null) {
            cvMoreInfo.setCardBackgroundColor(
                Color.parseColor(dashboardDataItem.style.section_button_color ?: "#FFFFFF")
            )
        } else {
            if (!dashboardDataItem.style.section_button_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_color_object
                    .app_data.colors[0]
                cvMoreInfo.setCardBackgroundColor(
                    Color.parseColor(
                        color.hex ?: "#FFFFFF"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList =
                ColorStateList.valueOf(Color.parseColor(dashboardDataItem.style.section_button_text_color))
        } else {
            if (!dashboardDataItem.style.section_button_text_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_text_color_object
                    .app_data.colors[0]
                ivMoreInfo.imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        // The more button gets a ClickDispatcher with code 6 rather than a ClickActionListener
        // holding the item.
        cvMoreInfo.setOnClickListener(ClickDispatcher(this, 6))
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // Read once for the initial rows and the empty check; the added observer reloads them
        // later.
        val recentlyViewItems = ApiData.instance!!.getCartProducts(requireContext())
        rvRecentProducts.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        cartProductsAdapter = SimpleListAdapter(
            R.layout.layout_item_recent_products,
            recentlyViewItems
        ) { _, product, _, view ->
            val acvProductBackground: AmsComposeView = view.findViewById(R.id.comp_view)
            val ivRecentProduct = view.findViewById<ImageView>(R.id.iv_recent_product)
            val cvParent = view.findViewById<CardView>(R.id.cv_parent)
            val tvProductTitle = view.findViewById<TextView>(R.id.tv_product_title)
            val llRating = view.findViewById<LinearLayout>(R.id.ll_rating)
            val rbProduct = view.findViewById<RatingBar>(R.id.rb_product)
            val tvReviewCount = view.findViewById<TextView>(R.id.tv_review_count)
            val tvOldPrice = view.findViewById<TextView>(R.id.tv_old_price)
            val tvNewPrice = view.findViewById<TextView>(R.id.tv_new_price)
            val tvQuantity = view.findViewById<TextView>(R.id.tv_quantity)
            val cvProductPercentage = view.findViewById<CardView>(R.id.cv_product_percentage)
            val tvDiscountPercent = view.findViewById<TextView>(R.id.tv_discount_percent)

            // A line without its product has no badge to show.
            if (product.originalProduct != null)
                bindDiscountBadge(this, product.originalProduct!!,
                    discountBadge = cvProductPercentage,
                    discountText = tvDiscountPercent
                )
            else cvProductPercentage.visibility = View.GONE

            // Row card colour: a colour object goes to the row's compose view, otherwise a
            // non-empty section_button_color tints the card.
            if (dashboardDataItem.style.section_button_color_object == null) {
                if (!dashboardDataItem.style.section_button_color.isNullOrEmpty()) {
                    cvParent.setCardBackgroundColor(
                        ColorStateList.valueOf(
                            Color.parseColor(dashboardDataItem.style.section_button_color)
                        )
                    )
                }
            } else {
                acvProductBackground.setComposeData(AppConfig.toComposeData(dashboardDataItem.style.section_button_color_object.app_data))
            }

            if (product.imageUrl.isNotEmpty()) {
                ivRecentProduct.loadImage(product.imageUrl)
            }

            // The stock label is computed from the product itself, not from the stock status
            // stored on the line, and lines without originalProduct hide it.
            if (product.originalProduct != null) {
                val (priceText, inStock) =
                    PriceFormatter.getStockStatus(
                        requireContext(),
                        product.originalProduct!!,
                        currencyCode
                    )

                if (!priceText.isNullOrEmpty()) {
                    tvQuantity.text = priceText
                    if (inStock) {
                        tvQuantity.setTextColor(requireContext().getColor(R.color.in_stock))
                    } else {
                        tvQuantity.setTextColor(requireContext().getColor(R.color.out_of_stock))
                    }
                }
            }
            tvQuantity.visible(product.originalProduct != null)

            val title = product.name.decodeHtml()
            tvProductTitle.text = title
            llRating.visible(showRating)

            // A rating that is not a number, such as "", shows 0 stars.
            rbProduct.rating = product.averageRating.toFloatOrNull() ?: 0f
            tvReviewCount.text = "(${product.ratingCount})"

            if (product.oldPrice.isNotEmpty()) {
                tvOldPrice.setStrikeThroughText(product.oldPrice)
            }
            // Otherwise a recycled row's old price is cleared.
            else tvOldPrice.text = ""

            // The current price is the stored, already formatted text.
            tvNewPrice.text = product.price

            // Nor a product to open.
            if (product.originalProduct != null)
                cvParent.setOnClickListener(ClickActionListener(this, product.originalProduct!!, 3))
            else cvParent.setOnClickListener(null)
        }
        rvRecentProducts.adapter = cartProductsAdapter
        rvRecentProducts.post(SectionBackgroundRunnable(0, acvRecentProductBackground, mCartLayoutParent))
        // Hidden when the cart is empty so the added observer can show it again once items are
        // added.
        if (recentlyViewItems.isEmpty()) {
            mCartLayoutParent.visibility = View.GONE
        }
        addSeparatorView()
    }

    override fun onSearchTextChanged(text: String) {
    }

    /**
     * Inflating with attachToRoot false applies llContainer's layout params without attaching.
     * The addView below then appends the section, so sections appear in the order their bind
     * methods are called.
     */
    fun inflateSectionView(layoutIndex: Int): View {
        // Callers style the returned root after it is already attached to llContainer.
        val view =
            layoutInflater.inflate(
                layoutIndex,
                binding.llContainer, false
            )
        binding.llContainer.addView(view)
        return view
    }


    // Add blogs section
    fun addBlogsSection(item: DashboardDataItem) {
        // Adds a two-column grid of posts from item.value. A tap opens the post link in
        // CustomWebViewFragment when ApiData.isWebViewInterfaceEnabled(defaultData) is true,
        // otherwise PostDetailFragment with the post id, its rendered title and fromPost.
        val sectionView = inflateSectionView(R.layout.layout_popular_blogs)
        val rlParent = sectionView.findViewById<RelativeLayout>(R.id.rl_parent)
        val acvBackground = sectionView.findViewById<AmsComposeView>(R.id.acv_popular_blogs_background)
        val acvBlogBackground = sectionView.findViewById<AmsComposeView>(R.id.acv_popular_blog_item_background)
        val cvBlogs = sectionView.findViewById<CardView>(R.id.cv_blogs)
        val rvBlogs = sectionView.findViewById<RecyclerView>(R.id.rv_popular_blogs)
        val tvTitle = sectionView.findViewById<TextView>(R.id.tv_header_label)
        val cvMoreInfo = sectionView.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = sectionView.findViewById<ImageView>(R.id.iv_more_info)

        if (item.style.section_bg_color_object == null) {
            // With no background object, the plain section_bg_color must be a valid colour, since
            // its fallback here is an empty string.
            rlParent.setBackgroundColor(Color.parseColor(item.style.section_bg_color ?: ""))
        } else {
            acvBackground.setComposeData(AppConfig.toComposeData(item.style.section_bg_color_object!!.app_data))
        }

        // section_button_color colours the blog card here and the more button below.
        if (item.style.section_button_color_object == null) {
            cvBlogs.setCardBackgroundColor(Color.parseColor(item.style.section_button_color ?: "#FFFFFF"))
        } else if (item.style.section_button_color_object!!.app_data != null) {
            acvBlogBackground.setComposeData(AppConfig.toComposeData(item.style.section_button_color_object!!.app_data))
        }

        // The more button passes the item with action code 1, as the recent blogs and blog banner
        // sections do.
        cvMoreInfo.setOnClickListener(ClickActionListener(this, item, 1))
        tvTitle.text = Html.fromHtml(item.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

        if (item.style.section_heading_color_object?.app_data == null) {
            tvTitle.setTextColor(Color.parseColor(item.style.section_heading_color))
        } else {
            val colors = item.style.section_heading_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                tvTitle.setTextColor(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        if (item.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(item.style.section_button_text_color))
        } else {
            val colors = item.style.section_button_text_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        if (item.style.section_button_color_object?.app_data == null) {
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(item.style.section_button_color ?: "#FFFFFF"))
        } else {
            val colors = item.style.section_button_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                cvMoreInfo.setCardBackgroundColor(Color.parseColor(colors[0].hex ?: "#FFFFFF"))
            }
        }

        rvBlogs.layoutManager = GridLayoutManager(requireContext(), 2)

        // A missing value becomes an empty list, and the same condition hides the section further
        // down.
        val blogData = item.value ?: arrayListOf()
        rvBlogs.adapter = BlogGridAdapter(blogData) { blog ->
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }

            ApiData.instance!!
            if (ApiData.isWebViewInterfaceEnabled(defaultData)) {
                val customWebViewFragment = CustomWebViewFragment()
                val args = Bundle()
                args.putString("url", blog.link)
                customWebViewFragment.arguments = args
                openFragment(customWebViewFragment)
            } else {
                val postDetailFragment = PostDetailFragment()
                val args = Bundle()
                args.putString("postId", blog.id.toString())
                args.putString("postTitle", blog.title.rendered)
                args.putBoolean("fromPost", true)
                postDetailFragment.arguments = args
                openFragment(postDetailFragment)
            }
        }

        rvBlogs.post(SectionBackgroundRunnable(1, acvBackground, rlParent))

        // These dividers draw the grid lines between the two columns and between rows.
        val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_grid_divider)!!)
        rvBlogs.addItemDecoration(itemDecoration)

        val verticalDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        verticalDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_grid_divider)!!)
        rvBlogs.addItemDecoration(verticalDecoration)

        if (item.value.isNullOrEmpty()) {
            rlParent.visibility = View.GONE
        }

        addSeparatorView()
    }

    /**
     * Left title bar clicks go to handleLeftButtonClick with this fragment.
     */
    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    // Add product categories section
    fun addProductCategoriesSection(item: DashboardDataItem) {
        // Adds the product categories grid. Uncategorized slugs are dropped, and a tap opens
        // ProductListFragment with a category search URL, a filter URL and the store's sort order.
        val sectionView = inflateSectionView(R.layout.layout_product_categories)
        val rlParent = sectionView.findViewById<RelativeLayout>(R.id.rl_product_category_parent)
        val tvHeader = sectionView.findViewById<TextView>(R.id.tv_header_label)
        val rvProductCategories = sectionView.findViewById<RecyclerView>(R.id.rv_product_categories)
        val cvProductBackground = sectionView.findViewById<AmsComposeView>(R.id.acv_product_background)
        val cvMoreInfo = sectionView.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = sectionView.findViewById<ImageView>(R.id.iv_more_info)

        if (item.style.section_bg_color_object == null) {
            if (!item.style.section_bg_color.isNullOrEmpty()) {
                rlParent.setBackgroundColor(Color.parseColor(item.style.section_bg_color))
            }
        } else {
            cvProductBackground.setComposeData(AppConfig.toComposeData(item.style.section_bg_color_object.app_data))
        }

        // The more button uses a ClickDispatcher with code 1.
        cvMoreInfo.setOnClickListener(ClickDispatcher(this, 1))
        tvHeader.text = Html.fromHtml(item.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

        if (item.style.section_heading_color_object?.app_data == null) {
            tvHeader.setTextColor(Color.parseColor(item.style.section_heading_color))
        } else {
            val colors = item.style.section_heading_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                tvHeader.setTextColor(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        if (item.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(item.style.section_button_text_color))
        } else {
            val colors = item.style.section_button_text_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        if (item.style.section_button_color_object?.app_data == null) {
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(item.style.section_button_color ?: "#FFFFFF"))
        } else {
            val colors = item.style.section_button_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                cvMoreInfo.setCardBackgroundColor(Color.parseColor(colors[0].hex ?: "#FFFFFF"))
            }
        }

        val productCategoryData: ArrayList<Value> = if (item.value.isNullOrEmpty()) {
            arrayListOf()
        } else {
            // The cast shares the item's list, so the removals below change item.value too.
            item.value as ArrayList<Value>
        }

        // Walking backwards keeps the indices not yet visited valid after a removal.
        for (i in (0 until productCategoryData.size).reversed()) {
            if (i < productCategoryData.size && (productCategoryData[i].slug.equals("uncategorized", true) || productCategoryData[i].slug.equals("uncategorised", true))) {
                productCategoryData.remove(productCategoryData[i])
            }
        }

        // Checked after the removal, so a section holding only the uncategorized category is
        // hidden.
        if (productCategoryData.isEmpty()) {
            rlParent.visibility = View.GONE
        }

        val productCategoriesColumns = item.style.product_categories_columns
        // product_categories_columns is used directly as the span count, for example 2 gives two
        // columns.
        rvProductCategories.layoutManager = GridLayoutManager(requireContext(), productCategoriesColumns)
        rvProductCategories.adapter = ProductCategoryAdapter(requireContext(), productCategoryData, item.style) { productId, productName ->
            val productListFragment = ProductListFragment()
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }

            ApiData.instance!!
            // getSortOrder returns the order-by field first and the direction second, both taken
            // from the store settings and passed on unchanged.
            val (orderBy, order) = PriceFormatter.getSortOrder(ApiData.getSettingsData(requireContext()))
            val args = Bundle()
            args.putString("productListTitle", productName)
            // The search URL carries the category id and name as query values; for example id 15
            // and name Shoes give "<search url>?category=15&category_title=Shoes". The filter URL
            // asks the attributes endpoint with on_sale=1.
            args.putString("product_url", "${defaultData.api_version_info?.api_ams_wc_get_search_products?.apiUrl}?category=$productId&category_title=$productName")
            args.putString("filter_url", "${defaultData.api_version_info?.api_ams_wc_get_product_attributes_and_terms?.apiUrl}?on_sale=1")
            args.putString("order", order)
            args.putString("order_by", orderBy)
            args.putBoolean("is_sticky", true)
            productListFragment.arguments = args
            openFragment(productListFragment)
        }
        rvProductCategories.isNestedScrollingEnabled = false

        rvProductCategories.post(SectionBackgroundRunnable(1, cvProductBackground, rlParent))

        addSeparatorView()
    }

    
    /**
     * value.size = 0 || value = null -> Hide the layout
     */
    fun bindRecentBlogs(data: DashboardDataItem) {
        // Adds a horizontal list of posts. A tap opens PostDetailFragment, or
        // CustomWebViewFragment with the post link when
        // post_settings.enable_web_view_interface_bool converts to 1. Navigation uses addFragment,
        // which only delegates to openFragment.
        val layout = inflateSectionView(R.layout.layout_recent_blogs)
        val rlParent = layout.findViewById<RelativeLayout>(R.id.rl_parent)
        val acvBackground = layout.findViewById<AmsComposeView>(R.id.acv_recent_blog_background)
        val tvHeaderLabel = layout.findViewById<TextView>(R.id.tv_header_label)
        val rvRecentBlogs = layout.findViewById<RecyclerView>(R.id.rv_recent_blogs)
        val cvMoreInfo = layout.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = layout.findViewById<ImageView>(R.id.iv_more_info)

        if (data.style.section_bg_color_object == null)
        {
            rlParent.setBackgroundColor(Color.parseColor(data.style.section_bg_color ?: "#FFFFFF"))
        } else
        {
            data.style.section_bg_color_object.app_data?.let {
                AppConfig.toComposeData(it).also { value ->
                    acvBackground.setComposeData(value)
                }
            }
        }

        cvMoreInfo.setOnClickListener(ClickActionListener(this, data, 1))

        tvHeaderLabel.text = Html
            .fromHtml(data.label ?: "", Html.FROM_HTML_MODE_LEGACY)
            .toString()

        if (data.style.section_heading_color_object?.app_data == null)
        {
            tvHeaderLabel.setTextColor(Color.parseColor(data.style.section_heading_color))
        } else
        {
            if (data.style.section_heading_color_object.app_data.colors?.isNotEmpty() == true)
            {
                tvHeaderLabel.setTextColor(
                    Color.parseColor(
                        data.style.section_heading_color_object.app_data.colors[0].hex
                            ?: "#000000"
                    )
                )
            }
        }

        if (data.style.section_button_text_color_object?.app_data == null)
        {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(data.style.section_button_text_color)
            )
        } else
        {
            if (data.style.section_button_text_color_object.app_data.colors?.isNotEmpty() == true)
            {
                ivMoreInfo.imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        data.style.section_button_text_color_object.app_data.colors[0].hex
                            ?: "#000000"
                    )
                )
            }
        }

        if (data.style.section_button_color_object?.app_data == null)
        {
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(data.style.section_button_color ?: "#FFFFFF"))
        }
        else
        {
            if (data.style.section_button_color_object.app_data.colors?.isNotEmpty() == true)
            {
                cvMoreInfo.setCardBackgroundColor(
                    Color.parseColor(
                        data.style.section_button_color_object.app_data.colors[0].hex
                            ?: "#FFFFFF"
                    )
                )
            }
        }

        rvRecentBlogs.layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, false
        )

        rvRecentBlogs.adapter = RecentBlogsAdapter(
            data.value ?: arrayListOf(),
            data.style
        ) { blog ->
            if (defaultData.theme?.app_settings?.post_settings?.enable_web_view_interface_bool == null) {
                val fragment = PostDetailFragment()
                val bundle = Bundle()
                bundle.putString("postId", blog.id.toString())
                bundle.putString("postTitle", blog.title.rendered)
                bundle.putBoolean("fromPost", true)
                fragment.arguments = bundle
                addFragment(fragment)
            }
            else {
                // Example: a setting that converts to 1 opens the web page; 0 or 2 opens the
                // native detail screen.
                when(defaultData.theme?.app_settings?.post_settings?.enable_web_view_interface_bool?.toInt()) {
                    null -> {
                    }
                    1 -> {
                        val fragment = CustomWebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", blog.link)
                        fragment.arguments = bundle
                        addFragment(fragment)
                    }
                    else -> {
                        val fragment = PostDetailFragment()
                        val bundle = Bundle()
                        bundle.putString("postId", blog.id.toString())
                        bundle.putString("postTitle", blog.title.rendered)
                        bundle.putBoolean("fromPost", true)
                        fragment.arguments = bundle
                        addFragment(fragment)
                    }
                }
            }
        }

        // Runs after this binding returns: the background takes the section's height and the
        // section's params gain a BELOW rule against the background view.
        rvRecentBlogs.post(Runnable {
            acvBackground.layoutParams.height = rlParent.height
            (rlParent.layoutParams as RelativeLayout.LayoutParams)
                .addRule(RelativeLayout.BELOW, R.id.acv_recent_blog_background)
        })

        // A null or empty list hides the section; the separator is still appended.
        if ( data.value == null || data.value.isEmpty()) {
            rlParent.visibility = View.GONE
        }

        addSeparatorView()
    }


    /**
     * Adds a swipeable banner of posts in a ViewPager2 with a TabLayout. Taps open the post as in
     * addBlogsSection: the link in CustomWebViewFragment when the web view interface is enabled,
     * otherwise PostDetailFragment.
     */
    fun bindBlogBanner(sectionItem: DashboardDataItem) {
        val root = inflateSectionView(R.layout.layout_blog_banner)
        val rlParent: RelativeLayout = root.findViewById(R.id.rl_parent)
        val background: AmsComposeView = root.findViewById(R.id.acv_blog_banner_background)
        val headerLabel: TextView = root.findViewById(R.id.tv_header_label)
        val cvMoreInfo: CardView = root.findViewById(R.id.cv_more_info)
        val ivMoreInfo: ImageView = root.findViewById(R.id.iv_more_info)
        val blogBanner: ViewPager2 = root.findViewById(R.id.view_pager)
        val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)

        // Hidden early when there are no posts; the rest of the binding still runs.
        if (sectionItem.value.isNullOrEmpty()) {
            rlParent.visibility = View.GONE
        }

        // Without a background object, a missing or empty hex keeps the inflated background.
        if (sectionItem.style.section_bg_color_object == null) {
            if (!sectionItem.style.section_bg_color.isNullOrEmpty())
                rlParent.setBackgroundColor(Color.parseColor(sectionItem.style.section_bg_color))
        } else {
            // Set background color value
            background.setComposeData(AppConfig.toComposeData(sectionItem.style.section_bg_color_object.app_data))
        }

        headerLabel.text = Html.fromHtml(
            (sectionItem.label ?: ""),
            Html.FROM_HTML_MODE_LEGACY
        ).toString()

        // set header label color
        if (sectionItem.style.section_heading_color_object?.app_data == null)
            headerLabel.setTextColor(Color.parseColor(sectionItem.style.section_heading_color))
        else if (sectionItem.style.section_heading_color_object.app_data.colors?.isNotEmpty() == true)
            headerLabel.setTextColor(
                Color.parseColor(
                    sectionItem.style.section_heading_color_object.app_data.colors[0].hex ?: "#000000"
                )
            )

        // set icon tint for view all
        if (sectionItem.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList =
                ColorStateList.valueOf(Color.parseColor(sectionItem.style.section_button_text_color))
        } else if (sectionItem.style.section_button_text_color_object.app_data.colors?.isNotEmpty() == true)
            ivMoreInfo.imageTintList =
                ColorStateList.valueOf(Color.parseColor(sectionItem.style.section_button_text_color_object.app_data.colors[0].hex ?: "#000000"))

        if (sectionItem.style.section_button_color_object?.app_data == null)
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(sectionItem.style.section_button_color ?: "#FFFFFF"))
        else if (sectionItem.style.section_button_color_object.app_data.colors?.isNotEmpty() == true)
            cvMoreInfo.setCardBackgroundColor(
                Color.parseColor(sectionItem.style.section_button_color_object.app_data.colors[0].hex ?: "#FFFFFF")
            )

        val bannerAdapter = BlogBannerAdapter(sectionItem.value ?: ArrayList()) { post ->
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            if (ApiData.isWebViewInterfaceEnabled(defaultData)) {
                val webViewFragment = CustomWebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString("url", post.link)
                    }
                }
                openFragment(webViewFragment)
            } else {
                val bannerFragment = PostDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString("postId", post.id.toString())
                        putString("postTitle", post.title.rendered)
                        putBoolean("fromPost", true)
                    }
                }
                openFragment(bannerFragment)
            }
        }
        blogBanner.adapter = bannerAdapter

        // Size the background to the section once it has been laid out
        blogBanner.post {
            val params = background.layoutParams
            params.height = rlParent.height
            background.layoutParams = params
        }
        // TabLayoutMediator with an empty configurator creates one untitled tab per page and keeps
        // the selected tab in step with swipes.
        TabLayoutMediator(tabLayout, blogBanner) { _, _ -> }.attach()

        // The more button passes the item with action code 1.
        cvMoreInfo.setOnClickListener(ClickActionListener(this, sectionItem, 1))

        addSeparatorView()
    }


    /**
     * Binds the product section of the dashboard: the first three products with their
     * stock, images, names, prices and ratings, the card colour and the click listeners.
     */
    fun bindProductSection(item: DashboardDataItem) {
        // The section has three fixed product slots filled in order from value[0], value[1] and
        // value[2]; slots past the end of the list keep their inflated content and get no click
        // listener.
        val homeNewProduct = inflateSectionView(R.layout.layout_home_new_products)

        val parentLayout: RelativeLayout = homeNewProduct.findViewById(R.id.rl_parent)
        val moreInfoLayout: CardView = homeNewProduct.findViewById(R.id.cv_more_info)
        val headerLabel: TextView = homeNewProduct.findViewById(R.id.tv_header_label)
        val imgFirstNewProduct: ImageView = homeNewProduct.findViewById(R.id.img_new_product_main)
        val tvQuantity: TextView = homeNewProduct.findViewById(R.id.tv_quantity)
        val tvProductTitle: TextView = homeNewProduct.findViewById(R.id.tv_product_title)
        val rbFirstProduct: RatingBar = homeNewProduct.findViewById(R.id.rb_first_product)
        val tvStarCount: TextView = homeNewProduct.findViewById(R.id.tv_review_count_first)
        val tvNewProductPrice: TextView = homeNewProduct.findViewById(R.id.tv_first_product_price)
        val rlNewOne: RelativeLayout = homeNewProduct.findViewById(R.id.rl_first_product)

        val imgSecondNewProduct: ImageView = homeNewProduct.findViewById(R.id.img_second_product)
        val quantitySecond: TextView = homeNewProduct.findViewById(R.id.tv_quantity_second)
        val tvProductTitleSec: TextView = homeNewProduct.findViewById(R.id.tv_second_product_title)
        val rbSecondProduct: RatingBar = homeNewProduct.findViewById(R.id.rb_second_product)
        val tvSecondStarCount: TextView = homeNewProduct.findViewById(R.id.tv_review_count)
        val tvSecondPrice: TextView = homeNewProduct.findViewById(R.id.tv_second_price)
        val rlTwoNew: RelativeLayout = homeNewProduct.findViewById(R.id.rl_second_product)

        val imgThirdNewProduct: ImageView = homeNewProduct.findViewById(R.id.img_third_product)
        val quantityThird: TextView = homeNewProduct.findViewById(R.id.tv_quantity_third)
        val tvProductTitleThird: TextView = homeNewProduct.findViewById(R.id.tv_third_product_title)
        val rbThirdProduct: RatingBar = homeNewProduct.findViewById(R.id.rb_third_product)
        val tvThirdStarCount: TextView = homeNewProduct.findViewById(R.id.tv_review_count_third)

        val tvThirdPrice: TextView = homeNewProduct.findViewById(R.id.tv_third_price)


        val rlThreeNew: RelativeLayout = homeNewProduct.findViewById(R.id.rl_third_product)

        headerLabel.text = item.label.orEmpty().decodeHtml()
        // The section is hidden when value is null or empty, yet the rating visibility and button
        // colour code below still runs.
        parentLayout.visible(!item.value.isNullOrEmpty())

        if (item.value.hasItems()) {
            // Ratings are written only when showRating is true; the rating bar visibility is
            // decided separately from the settings further down.
            if (showRating) {
                tvStarCount.text = "(" + item.value!![0].rating_count + ")"
                rbFirstProduct.rating = item.value[0].average_rating?.toFloatOrNull() ?: 0f
            }

            val stock = PriceFormatter.getStockStatus(requireContext(), item.value!![0], currencyCode)
            if (!stock.first.isNullOrEmpty()) {
                tvQuantity.text = stock.first
                if (stock.second) tvQuantity.setTextColor(requireContext().getColor(R.color.in_stock))
                else tvQuantity.setTextColor(requireContext().getColor(R.color.out_of_stock))
            }

            if (!item.value!![0].images.isNullOrEmpty()) {
                // fit_image_horizontally 1 loads the full src of the first image; otherwise the
                // medium size, falling back to src when medium is null.
                if (defaultData.theme?.app_settings?.product_settings?.fit_image_horizontally == 1) {
                    imgFirstNewProduct.loadImage(item.value[0].images?.get(0)?.src ?: "")
                } else {
                    imgFirstNewProduct.loadImage(
                        item.value[0].images?.get(0)?.medium ?: item.value[0].images!![0].src
                    )
                }
            }
            tvProductTitle.text = item.value[0].name

            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            val settingsData = ApiData.instance!!.getSettingsData(requireContext())
            // The currency symbol is decoded once and reused for all three slots.
            val currencySymbol =
                Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()

            val priceParts = PriceFormatter.getPrices(item.value[0], defaultData)
            val regularPrice = PriceFormatter.formatPrice(priceParts.first, settingsData!!, currencySymbol)
            var price = PriceFormatter.formatPrice(priceParts.second, settingsData, currencySymbol)
            // A product on sale shows its regular price struck through before the sale price
            if (priceParts.first.isNotEmpty() && item.value[0].on_sale && priceParts.first != "0.0") {
                price = Html.fromHtml(
                    "<s><font color=#a1a1a1>" + regularPrice + "</font></s> <font color=#333333>" + price + "</font>",
                    Html.FROM_HTML_MODE_COMPACT
                ).toString()
            }
            tvNewProductPrice.text = price
            // Each further slot is filled only when the list is long enough: two items fill two
            // slots, and one item leaves the second and third as inflated.
            if (item.value.size > 1) {
                if (showRating) {
                    rbSecondProduct.rating = item.value[1].average_rating?.toFloatOrNull() ?: 0f
                    tvSecondStarCount.text = "(" + item.value[1].rating_count + ")"
                }

                val stock2 =
                    PriceFormatter.getStockStatus(requireContext(), item.value[1], currencyCode)
                if (!stock2.first.isNullOrEmpty()) {
                    quantitySecond.text = stock2.first
                    if (stock2.second) quantitySecond.setTextColor(requireContext().getColor(R.color.in_stock))
                    else quantitySecond.setTextColor(requireContext().getColor(R.color.out_of_stock))
                }

                if (!item.value[1].images.isNullOrEmpty()) {
                    if (defaultData.theme?.app_settings?.product_settings?.fit_image_horizontally == 1) {
                        imgSecondNewProduct.loadImage(item.value[1].images?.get(0)?.src ?: "")
                    } else {
                        imgSecondNewProduct.loadImage(
                            item.value[1].images?.get(0)?.medium ?: item.value[1].images?.get(0)?.src!!
                        )
                    }
                }
                tvProductTitleSec.text = item.value[1].name
            }

            if (item.value.size > 1) {
                val priceParts2 = PriceFormatter.getPrices(item.value[1], defaultData)
                val regularPrice2 = PriceFormatter.formatPrice(priceParts2.first, settingsData, currencySymbol)
                val price2 = PriceFormatter.formatPrice(priceParts2.second, settingsData, currencySymbol)
                if (priceParts2.first.isNotEmpty() && item.value[1].on_sale && priceParts2.first != "0.0") {
                    tvSecondPrice.text = Html.fromHtml(
                        "<s><font color=#a1a1a1>" + regularPrice2 + "</font></s> <font color=#333333>" + price2 + "</font>",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    tvSecondPrice.text = Html.fromHtml(price2 + "</font>", Html.FROM_HTML_MODE_COMPACT)
                }
            }
            if (item.value.size > 2) {
                if (showRating) {
                    rbThirdProduct.rating = item.value[2].average_rating?.toFloatOrNull() ?: 0f
                    tvThirdStarCount.text = "(" + item.value[2].rating_count + ")"
                }

                val stock3 =
                    PriceFormatter.getStockStatus(requireContext(), item.value[2], currencyCode)
                if (!stock3.first.isNullOrEmpty()) {
                    quantityThird.text = stock3.first
                    if (stock3.second) quantityThird.setTextColor(requireContext().getColor(R.color.in_stock))
                    else quantityThird.setTextColor(requireContext().getColor(R.color.out_of_stock))
                }

                if (!item.value[2].images.isNullOrEmpty()) {
                    if (defaultData.theme?.app_settings?.product_settings?.fit_image_horizontally == 1) {
                        imgThirdNewProduct.loadImage(item.value[2].images?.get(0)?.src ?: "")
                    } else {
                        imgThirdNewProduct.loadImage(
                            item.value[2].images?.get(0)?.medium ?: item.value[2].images?.get(0)?.src!!
                        )
                    }
                }

                val priceParts3 = PriceFormatter.getPrices(item.value[2], defaultData)
                val regularPrice3 = PriceFormatter.formatPrice(priceParts3.first, settingsData, currencySymbol)
                val price3 = PriceFormatter.formatPrice(priceParts3.second, settingsData, currencySymbol)
                if (priceParts3.first.isNotEmpty() && item.value[2].on_sale && priceParts3.first != "0.0") {
                    tvThirdPrice.text = Html.fromHtml(
                        "<s><font color=#a1a1a1>" + regularPrice3 + "</font></s> <font color=#333333>" + price3 + "</font>",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    tvThirdPrice.text = Html.fromHtml(price3 + "</font>", Html.FROM_HTML_MODE_COMPACT)
                }
            }
        }
        // Show/hide the product-rating UI based on store setting (woocommerce_enable_reviews + review_rating)
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settingsList = ApiData.instance!!.getSettingsData(requireContext())
        if (settingsList != null) {
            // Star bars show only when both woocommerce_enable_reviews and
            // woocommerce_enable_review_rating are "yes". Otherwise the first bar turns INVISIBLE
            // and keeps its space while the second and third turn GONE. With no stored settings
            // all three keep their visibility.
            val ratingFilter =
                settingsList.filter { it.id == "woocommerce_enable_review_rating" }
            val reviewFilter = settingsList.filter { it.id == "woocommerce_enable_reviews" }
            val showNumeric = reviewFilter.isNotEmpty() && reviewFilter[0].value == "yes"
            val showStars = ratingFilter.isNotEmpty() && ratingFilter[0].value == "yes"
            val visibility = if (showNumeric && showStars) View.VISIBLE else View.INVISIBLE
            val stars = if (showNumeric && showStars) View.VISIBLE else View.GONE
            rbFirstProduct.visibility = visibility
            rbSecondProduct.visibility = stars
            rbThirdProduct.visibility = stars
        }
        // More button colour: the first colour of the object or the plain hex, each falling back
        // to white; an object with an empty colour list leaves the inflated colour.
        val appData = item.style.section_button_color_object?.app_data
        val defaultCardViewColor = "#FFFFFF"
        if (appData == null) {
            val cardBackgroundColor = item.style.section_button_color ?: defaultCardViewColor
            moreInfoLayout.setCardBackgroundColor(Color.parseColor(cardBackgroundColor))
        } else if (!appData.colors.isNullOrEmpty()) {
            val cardBackgroundColor = appData.colors[0].hex ?: defaultCardViewColor
            moreInfoLayout.setCardBackgroundColor(Color.parseColor(cardBackgroundColor))
        }

        // Only slots that hold a product get a click listener, each passing its product with
        // action code 3.
        if (!item.value.isNullOrEmpty()) {
            rlNewOne.setOnClickListener(ClickActionListener(this, item.value!![0], 3))
            if (item.value.size > 1) rlTwoNew.setOnClickListener(ClickActionListener(this, item.value[1], 3))
            if (item.value.size > 2) rlThreeNew.setOnClickListener(ClickActionListener(this, item.value[2], 3))
        }
        // The more button passes the whole item with action code 4.
        moreInfoLayout.setOnClickListener(ClickActionListener(this, item, 4))
    }

    
    override fun onSearchCleared() {
    }
    /**
     * Opens a product. With enable_web_view_interface_bool missing, the product is recorded as
     * recently viewed under tag and ProductDetailFragment opens with product_id. With a value that
     * converts to 1 and a non-empty permalink, the permalink opens in CustomWebViewFragment and
     * nothing is recorded. Any other value takes the native path.
     */
    fun openProduct(value: Value,tag:String) {

        if(defaultData.theme?.app_settings?.product_settings?.enable_web_view_interface_bool==null)
        {
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            ApiData.instance!!.addRecentlyViewedProduct(requireContext(),
                value, tag)
            val productDetailsFragment: ProductDetailFragment = ProductDetailFragment()
            val bundle = Bundle()
            bundle.putInt("product_id", value.id)
            productDetailsFragment.arguments = bundle
            openFragment(productDetailsFragment)
        }
        else{
            val enable=defaultData.theme?.app_settings?.product_settings?.enable_web_view_interface_bool
            if (enable != null) {
                // Example: a setting of 1 with an empty permalink still records the product and
                // opens the native detail screen.
                if ( enable.toInt()== 1&&!value.permalink.isNullOrEmpty()) {
                    val fragment = CustomWebViewFragment()

                    val bundle = Bundle()
                    bundle.putString("url", value.permalink)
                    fragment.arguments = bundle

                    openFragment(fragment)
                } else {
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    ApiData.instance!!.addRecentlyViewedProduct(
                        requireContext(),
                        value,
                        tag
                    )
                    val productDetailsFragment: ProductDetailFragment = ProductDetailFragment()
                    val bundle = Bundle()
                    bundle.putInt("product_id", value.id)
                    productDetailsFragment.arguments = bundle
                    openFragment(productDetailsFragment)
                }
            }
        }
    }

    /**
     * Counts the stored cart lines and pushes the count to the title bar and HomeActivity. Zero
     * hides the title bar count but still sends "0" to the activity. Called when the view is
     * created and at the end of each updateCart.
     */
    private fun updateCartCount() {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val cartItemCount =
            ApiData.instance!!.getCartProducts(requireContext()).size

        if (cartItemCount == 0) {
            binding.titleBar.setCartCount(View.GONE, "$cartItemCount")
            (activity as HomeActivity).updateCartCount("" + cartItemCount)
        } else {
            binding.titleBar.setCartCount(View.VISIBLE, "$cartItemCount")
            (activity as HomeActivity).updateCartCount("" + cartItemCount)
        }
    }

    /**
     * Handles a right title bar button. The default data is read again into a local that shadows
     * the field, and isRefreshing is recomputed from show_product_search_bool: 1 opens product
     * search, anything else post search, both with fromSearch set.
     */
    override fun onTitleBarRightClick(action: AMSTitleBar.TitleBarButton) {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val defaultData = ApiData.instance!!.getDefaultData(requireContext())
        isRefreshing =
            defaultData.theme?.app_settings?.product_settings?.show_product_search_bool == 1
        when (action) {
            AMSTitleBar.TitleBarButton.CART -> {

                openFragment(CartFragment())


            }
            AMSTitleBar.TitleBarButton.SEARCH -> {
                val fragment = SearchFragment()
                val bundle = Bundle()
                bundle.putBoolean("fromSearch", true)
                if (isRefreshing) {
                    bundle.putBoolean("search_product", true)

                } else {
                    bundle.putBoolean("search_post", true)

                }
                fragment.arguments = bundle
                openFragment(fragment)

            }
            else -> {
            }
        }
    }

    /**
     * Opens the link of the tapped social icon through PriceFormatter.openSocialLink, passing an
     * empty string when that link is null. Taps are ignored when the theme has no social links or
     * the view id matches none of the icons.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            val appSocialLinks = defaultData.theme?.app_settings?.app_social_links
            if (appSocialLinks != null) {
                when (view.id) {
                    R.id.iv_facebook -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.facebook ?: ""
                        )
                    }

                    R.id.iv_twitter -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.twitter ?: ""
                        )
                    }

                    R.id.iv_tumblr -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.tumblr ?: "")
                    }

                    R.id.iv_google -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.google ?: "")
                    }

                    R.id.iv_pinterest -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.pintrest ?: ""
                        )
                    }

                    R.id.iv_instagram -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.instagram ?: ""
                        )
                    }

                    R.id.iv_linkedin -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.linkedin ?: "")
                    }

                    R.id.iv_youtube -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.youtube ?: "")
                    }
                }
            }
        }
    }
}
