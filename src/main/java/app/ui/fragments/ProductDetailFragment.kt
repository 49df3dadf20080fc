/*
 * Shows one store product: its photos, prices, stock, descriptions, reviews, reward points,
 * variations and related products, and lets the user add it to the stored cart. On view creation
 * it reads the cached default data and store settings, binds a last-viewed product if one is
 * stored or else fetches by the product_id argument, and starts requests through the
 * ProductDetailsRepository presenter. Results come back through the presenter's LiveData
 * observers, which call bindProduct, bindVariation and the related-product and review setup, while
 * matchVariationAttributes narrows attribute choices to one variation. updateButtonState decides
 * whether the add button adds to the cart, opens an external link or stays inactive, and every
 * cart write goes through ApiData followed by a badge update and a cart refresh.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.adapters.ProductPhotoAdapter
import app.viewmodel.BaseFragment
import app.viewmodel.SimpleListAdapter
import app.colors.ColorData
import app.colors.ColorValue
import app.h.k.l.z.android.R
import databinding.FragmentProductDetailsBinding
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Attribute
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.productDetail.ProductDetailsImageModel
import app.h.k.l.z.android.network.models.reviews.ReviewData
import app.h.k.l.z.android.network.models.rewards.RewardsData
import app.h.k.l.z.android.network.models.settings.SettingsData
import app.h.k.l.z.android.network.models.variations.VariationsData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.listener.ListViewModel
import app.models.ListItem
import app.listview.ListItemClickListener
import app.listview.PostListAdapter
import di.ServiceLocator
import app.api.Result
import app.data.ProductDetailsRepository
import com.appmysite.baselibrary.titlebar.TitleBarListener
import utils.AdLoader
import utils.PriceFormatter
import app.utils.SimpleAnimationListener
import app.utils.asBoolean
import app.utils.formatToDouble
import extensions.hide
import app.utils.roundPoints
import extensions.visible
import extensions.show
import app.utils.toRatingFloat
import viewmodel.CountryPickerViewModel
import viewmodel.CouponViewModel
import viewmodel.ProductDetailViewModel
import viewmodel.ProductDetailsViewModel
import viewmodel.SharedReviewViewModel
import viewmodel.getPointSettings
import viewmodel.getProductByID
import viewmodel.getProductVariations
import viewmodel.getRelatedProducts
import viewmodel.getReviews
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.tabs.TabLayoutMediator
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Acts as its own title bar, list-click and list-model listener, so related-product taps, paged
 * list callbacks and title bar buttons all land back in this fragment. State is split three ways:
 * fields here, the ProductDetailsRepository presenter that holds the current product and the
 * LiveData, and activity-scoped view models that outlive this fragment.
 */
class ProductDetailFragment : BaseFragment<ProductDetailsViewModel, FragmentProductDetailsBinding, ProductDetailsRepository>(),
    ListItemClickListener, TitleBarListener, ListViewModel {

    /**
     * Set to true once a fetched product has type variable, and never set back to false within
     * this fragment.
     */
    var isVariableProduct = false
    /**
     * Points last shown in the rewards message; addProductToCart copies this into the cart item,
     * so it stays 0 when the rewards message is empty or the rewards request never succeeded.
     */
    var rewardPoints = 0
    /**
     * Activity-scoped, so its loading flag, tapped-image details and added flag outlive this
     * fragment and are shared with other screens of the same activity.
     */
    val sharedModel: ProductDetailViewModel by activityViewModels()
    /**
     * Its reviewedProductId LiveData triggers a reviews reload on this screen.
     */
    private val reviewModel: SharedReviewViewModel by activityViewModels()
    val variationsViewModel: CountryPickerViewModel by activityViewModels()
    /**
     * Loaded first thing in onViewCreated; every method that reads it must run after that, or the
     * lateinit access throws.
     */
    lateinit var defaultData: DefaultData
    /**
     * Store settings list; bindProduct, bindVariation and the cart methods read it with !!, so
     * they expect it to be loaded.
     */
    var settings: SettingsData? = null

    /**
     * Filled by the variations observer; matchVariationAttributes looks ids up in it, so a
     * selection can only be matched after the variations have arrived.
     */
    lateinit var variationsList: VariationsData
    /**
     * Created in onViewCreated before any bindProduct call, which replaces its images and notifies
     * it.
     */
    lateinit var adapter: ProductPhotoAdapter
    /**
     * Only read here: the variation setup callback attaches whatever it holds to rvVariations.
     */
    var attributesAdapter: SimpleListAdapter<Attribute>? = null

    /**
     * Appends a batch of related products and resizes their container. An empty or null batch
     * hides the container only while nothing has been collected yet. Example: one batch of 3
     * products gives 3 × 350 = 1050 pixels; five or more use 600dp, which at a display density of
     * 2 is 1200 pixels.
     */
    override fun setItems(products: List<Value>?) {
        val isEmpty = products.isNullOrEmpty()
        if (isEmpty && relatedProducts.isEmpty()) {
            binding.llRelatedProducts.visibility = View.GONE
        }
        // A null batch adds nothing, so the size checked below counts every batch received so far.
        relatedProducts.addAll(products ?: ArrayList())

        val params = binding.llRelatedProducts.layoutParams
        // Zero items matches no numbered case and falls into else, so an empty list still gets the
        // 600dp height while staying hidden.
        when (relatedProducts.size) {
            1 -> params.height = 350
            2 -> params.height = 350 * 2
            3 -> params.height = 350 * 3
            4 -> params.height = 350 * 4
            else -> params.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 600f, requireContext().resources.displayMetrics
            ).toInt()
        }
        // Assigning the params back is what makes the view lay out with the new height.
        binding.llRelatedProducts.layoutParams = params
    }

    /**
     * Grows with every setItems call and is never cleared here; openProduct searches it to turn a
     * tapped list item back into a full product.
     */
    private val relatedProducts = ArrayList<Value>()
    /**
     * refreshCart is called on it after each cart write so other views sharing this
     * activity-scoped model can reload the cart.
     */
    private val cartViewModel: CouponViewModel by activityViewModels()

    companion object {
        // Cart size at which the title bar badge is hidden.
        const val NO_ITEMS = 0
    }

    override fun getViewModelClass() = ProductDetailsViewModel::class.java

    /**
     * Inflated without attaching to the container, leaving the fragment manager to add the root
     * view.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentProductDetailsBinding {
        return FragmentProductDetailsBinding.inflate(inflater, container, false)
    }

    /**
     * The presenter is the ProductDetailsRepository built in createPresenter; it holds the current
     * product and all LiveData the observers below listen to.
     */
    private val productModel get() = presenter
    /**
     * Every screen change in this fragment goes through this one helper, so navigation behaviour
     * lives in openFragment.
     */
    private fun openScreen(fragment: Fragment) = openFragment(fragment)

    /**
     * Builds the repository on an API client from ServiceLocator; it becomes the presenter that
     * productModel returns.
     */
    override fun createPresenter() = ProductDetailsRepository(ServiceLocator.get(apiClient))

    /**
     * Id of the variation to bind when the variations arrive: the opened variation's own id, the
     * product's default variation id, or 0 when neither applies.
     */
    var selectedVariationId = 0
    /**
     * Set from store settings in onViewCreated; the star rating in bindProduct needs both this and
     * reviewRatingEnabled to be true.
     */
    var reviewsEnabled = false
    var reviewRatingEnabled = false
    /**
     * When true, a successful add opens the cart instead of sliding up the bottom panel.
     */
    var redirectAfterAdd = false
    /**
     * Stock format setting handed to PriceFormatter.getStockStatus; empty when the setting is
     * absent or not a String.
     */
    var stockFormat = ""

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both come from ApiData's cached copies; ApiData is reached through getInstance, so these
        // objects are the same ones other screens read.
        defaultData = ApiData.getInstance().getDefaultData(requireContext())
        settings = ApiData.getInstance().getSettingsData(requireContext())

        // The banner shows only when the white label status is present and equals 0; a missing
        // status hides it.
        if (defaultData.theme?.subscription_add_ons?.white_label_feature?.status != null
            && defaultData.theme?.subscription_add_ons?.white_label_feature?.status == 0) {
            binding.rlFreePlan.visibility = View.VISIBLE
        } else {
            binding.rlFreePlan.visibility = View.GONE
        }
        // Tapping the banner opens the module menu, which only reacts when the host is
        // HomeActivity.
        binding.rlFreePlan.setOnClickListener {
            this.openModuleMenu()
        }

        val implementationVersion = defaultData.theme?.app_monetization?.implementation_version
        // Ads load here for any implementation version other than empty, missing or "1"; those
        // versions go to the monetization block at the end of this method.
        if (!implementationVersion.isNullOrEmpty() && implementationVersion != "1") {
            AdLoader(requireActivity()).loadAds(requireActivity(), defaultData, "product_details", binding.llAdTop, binding.llAdBottom)
        }
        // Marks the activity-scoped loading flag as on before any request starts.
        sharedModel.loading.value = true

        // A value of 1 means the login and sign-up module is disabled, which hides the quantity
        // row and add button; the same check repeats after each bind so later visibility changes
        // cannot bring them back.
        if (defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module?.let { it == 1 }!!) {
            binding.llCartCount.visibility = View.GONE
            binding.btnAddCart.visibility = View.GONE
        } else {
            binding.llCartCount.visibility = View.VISIBLE
            binding.btnAddCart.visibility = View.VISIBLE
        }

        // Photo taps open the gallery when show_images_in_gallery is missing or equals 1; any
        // other value ignores the tap. The tapped position and photo list go into the
        // activity-scoped model first, because GalleryFragment is created with no arguments.
        adapter = ProductPhotoAdapter(requireContext(), ArrayList(), defaultData) { position, photos ->
            if (defaultData.theme?.app_settings?.product_settings?.show_images_in_gallery == null) {
                sharedModel.imageDetails.value = ProductDetailsImageModel(position, photos)
                openScreen(GalleryFragment())
            } else {
                if (defaultData.theme?.app_settings?.product_settings?.show_images_in_gallery?.toInt() == 1) {
                    sharedModel.imageDetails.value = ProductDetailsImageModel(position, photos)
                    openScreen(GalleryFragment())
                }
            }
        }
        binding.viewPager.adapter = adapter
        // Links the tab strip to the pager so it shows one tab per photo page; the empty configure
        // block leaves the tabs with no text or icon.
        val tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }
        tabLayoutMediator.attach()
        binding.ivBack.setOnClickListener {
            // Routes through the dispatcher, so the back handler registered in onCreate decides
            // how this screen closes.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        binding.ivCart.setOnClickListener {
            openScreen(CartFragment())
        }

        // When no last-viewed product is stored, the !! throws and the catch falls back to
        // fetching by the product_id argument; with no arguments at all nothing is fetched here.
        try {
            val selectedProduct = ApiData.getInstance().lastViewedProduct!!
            // The stored pair holds the product and the variation key it was opened with.
            productModel.product = selectedProduct.first
            productModel.selectedVariationKey = selectedProduct.second
            // This first bind runs before the settings loop below, so the review flags and
            // stockFormat still hold their defaults; the bind from the product observer later sees
            // the loaded values.
            bindProduct(productModel.product)
        } catch (ex: Exception) {
            val args = arguments
            if (args != null) {
                // A missing product_id key defaults to 0, and that id is still requested.
                fetchProductDetails(args.getInt("product_id", 0))
            }
        }

        val bundle = arguments
        // 8 is the value of View.GONE, so the title starts hidden; the scroll listener below sets
        // the heading instead.
        binding.amsTitleBar.setTitleVisibility(8)
        binding.amsTitleBar.setTitleBarListener(this)
        if (bundle != null) {
            try {
                // Opened from the bottom bar: the left button becomes the menu when HomeActivity
                // has it enabled, otherwise no button. The cast throws under any other host and
                // the catch only logs it.
                if (bundle.containsKey("fromBottom") && bundle.getBoolean("fromBottom")) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                    else binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Scans the store settings once. reviewsEnabled can only be switched on here, while the
        // other flags take each matching entry's value; a non-String value leaves a flag
        // unchanged, except the rating flag, which becomes false.
        settings?.forEach { setting ->
            if (setting.id == "woocommerce_enable_reviews") {
                if (setting.value is String && setting.value == "yes") {
                    reviewsEnabled = true
                }
            } else if (setting.id == "woocommerce_enable_review_rating") {
                reviewRatingEnabled = (setting.value is String && setting.value == "yes")
            } else if (setting.id == "woocommerce_stock_format") {
                if (setting.value is String) stockFormat = setting.value as String
            } else if (setting.id == "woocommerce_review_rating_verification_required") {
                if (setting.value is String) {
                    // The write-review link shows only when verification is not required ("no");
                    // any other string hides it.
                    if (setting.value == "no")
                        binding.llWriteReview.visibility = View.VISIBLE
                    else binding.llWriteReview.visibility = View.GONE
                }
            } else if (setting.id == "woocommerce_cart_redirect_after_add") {
                if (setting.value is String) {
                    redirectAfterAdd = setting.value == "yes"
                }
            }
        }
        // The review section, its divider and the see-all link follow the reviews flag; a failed
        // reviews request hides the section again in its observer.
        binding.llReviews.visible(reviewsEnabled)
        binding.viewReviews.visible(reviewsEnabled)
        binding.clSeeAllReviews.visible(reviewsEnabled)

        // True only when a cached product was bound above; a screen opened by id skips this whole
        // block and relies on the observers for the fetched product.
        if (productModel.isProductInitialized()) {
            // Reviews for the cached product are requested only when store reviews are on.
            if (reviewsEnabled) {
                fetchProductReviews(productModel.product.id)
            }

            // A product with a parent is a variation: the parent is fetched and this variation
            // becomes the one to select. A plain product fetches itself and preselects its default
            // variation.
            if (productModel.product.parent_id != null && productModel.product.parent_id != 0) {
                selectedVariationId = productModel.product.id
                fetchProductDetails(productModel.product.parent_id!!)
            } else {
                selectedVariationId = productModel.product.ams_default_variation_id
                fetchProductDetails(productModel.product.id)
            }

            // Related products appear only when show_related_products_bool converts to true; a
            // missing setting leaves both related views as they are.
            defaultData.theme?.app_settings?.product_settings?.let { productSettings ->
                productSettings.show_related_products_bool?.let { showRelatedProducts ->
                    if (showRelatedProducts.toInt().asBoolean()) {
                        // A filter other than empty or "default" switches to the paged list view,
                        // queried by the product's categories and, for "featured", featured items
                        // only; otherwise the related_ids list is requested directly.
                        if (!productSettings.filter_related_products_by_on_detail_page.isNullOrEmpty()
                            && productSettings.filter_related_products_by_on_detail_page != "default") {
                            val isFeatured = (productSettings.filter_related_products_by_on_detail_page == "featured")
                            binding.productsView.visibility = View.VISIBLE
                            binding.rvRelatedProducts.visibility = View.GONE

                            // getSortOrder yields the sort field first and the sort direction
                            // second, both read from settings.
                            val sorting = PriceFormatter.getSortOrder(ApiData.getInstance().getSettingsData(requireContext()))
                            val sortingItem = sorting.first
                            val orderBy = sorting.second
                            val categories = productModel.product.categories
                            // Categories become comma-and-space lists; for ids 5 and 9 named
                            // Shirts and Hats the query gets category=5, 9 and
                            // category_title=Shirts, Hats. Null categories leave both empty.
                            var categoryItems = ""
                            var categoryItemsId = ""
                            if (categories != null) {
                                categoryItemsId = categories.joinToString(", ") { it.id.toString() }
                                categoryItems = categories.joinToString(", ") { it.name.toString() }
                            }

                            // order takes the direction and orderby the sort field from the pair
                            // above.
                            var url = "${defaultData.api_version_info?.api_ams_wc_get_search_products?.apiUrl}" +
                                    "?category=$categoryItemsId" +
                                    "&category_title=$categoryItems" +
                                    "&order=$orderBy" +
                                    "&orderby=$sortingItem"
                            if (isFeatured) {
                                url += "&featured=true"
                            }

                            // Puts the reusable post list view into grid mode with a plain adapter
                            // for the list and a paging adapter for the grid; both load-state
                            // listeners are empty.
                            val postListView = binding.productsView
                            postListView.isListView = false
                            postListView.isGridView = true
                            val viewContext = postListView.context
                            try {
                                Log.d("Base Library", "Inside Set Up Grid")
                                postListView.listAdapter = PostListAdapter(viewContext!!, false) { }
                                postListView.pagingAdapter = PostListAdapter(viewContext, true) { }
                                postListView.listAdapter!!.addLoadStateListener { }
                                postListView.pagingAdapter!!.addLoadStateListener { }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                postListView.hideLoader()
                            }
                            try {
                                // Grid
                                val gridLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(viewContext, 2)
                                // The grid shows two columns fed by the paging adapter, with the
                                // divider drawable added between items.
                                postListView.gridRecyclerView?.layoutManager = gridLayoutManager
                                postListView.gridRecyclerView?.adapter = postListView.pagingAdapter
                                // Divider
                                val itemDecorator = DividerItemDecoration(viewContext, DividerItemDecoration.HORIZONTAL)
                                itemDecorator.setDrawable(postListView.resources.getDrawable(R.drawable.dr_divider_line))
                                postListView.gridRecyclerView?.addItemDecoration(itemDecorator)

                                // List
                                val layoutManager = GridLayoutManager(viewContext, 1)
                                postListView.listRecyclerView?.layoutManager = layoutManager
                                postListView.listRecyclerView?.adapter = postListView.listAdapter
                                // The loader is hidden and the view type shown right after the
                                // recyclers are ready, before any data arrives.
                                postListView.hideLoader()
                                postListView.showViewType()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                postListView.hideLoader()
                            }
                            // Title, filter and sort controls are hidden because the query is
                            // fixed by this product.
                            postListView.titleView?.visibility = View.GONE
                            postListView.filterView?.visibility = View.GONE
                            postListView.sortView?.visibility = View.GONE
                            // Registers this fragment for item taps and list callbacks before the
                            // view refreshes.
                            postListView.setListener(this@ProductDetailFragment)
                            postListView.refreshView()

                            // The limit of 20 is passed as a selected attribute; the built URL
                            // goes in as the search query and this fragment as listener, all set
                            // before collection starts.
                            val selectedAttributes = HashMap<String, Any>()
                            selectedAttributes["limit"] = 20

                            with(productModel) {
                                this.selectedAttributes = selectedAttributes
                                this.defaultData = this@ProductDetailFragment.defaultData
                                this.searchQuery = url
                                this.listener = this@ProductDetailFragment
                            }
                            // Runs in the fragment's lifecycleScope, so collection stops when the
                            // fragment is destroyed.
                            lifecycleScope.launch { collectRelatedProducts() }
                        } else {
                            // Builds a comma list of related ids with no trailing comma; ids 12
                            // and 34 give include=12,34, and an empty list gives include= with
                            // nothing after it.
                            val relatedProductsIds = productModel.product.related_ids
                            var cats = ""
                            binding.productsView.visibility = View.GONE
                            binding.rvRelatedProducts.visibility = View.VISIBLE
                            var i = 0
                            for (cat in relatedProductsIds) {
                                cats += "${cat.toInt()}"
                                if (i != relatedProductsIds.size - 1) {
                                    cats += ","
                                }
                                i += 1
                            }
                            val url = defaultData.api_version_info?.api_ams_wc_get_products?.apiUrl!! + "?include=" + cats
                            // Awaited in the presenter's viewModelScope; the
                            // variationsListLiveData observer below is the one that fills
                            // rvRelatedProducts.
                            productModel.viewModelScope.launch { productModel.getRelatedProducts(url) }
                        }
                    } else {
                        // With related products turned off, both the paged view and the plain list
                        // are hidden.
                        binding.productsView.hide()
                        binding.rvRelatedProducts.hide()
                    }
                }
            }
        }

        // Reward points apply only when the points plugin path is listed among the active plugins;
        // its settings are then requested for the rewards observer.
        val isPointRewardEnable = defaultData.active_plugins.any {
            it.plugin == "woocommerce-points-and-rewards/woocommerce-points-and-rewards.php"
        }
        if (isPointRewardEnable) {
            val pointSettingsUrl = defaultData.api_version_info?.api_ams_wc_get_pr_settings?.apiUrl!!
            productModel.viewModelScope.launch { productModel.getPointSettings(pointSettingsUrl) }
        }

        // ClickDispatcher and ClickDispatcher2 each receive this fragment and an action number;
        // the review count and add-quantity taps go through them.
        binding.tvReviewCount.setOnClickListener(ClickDispatcher(this, 2))
        binding.clSeeAllReviews.setOnClickListener {
            openScreen(ReviewsFragment())
        }
        binding.llWriteReview.setOnClickListener {
            openScreen(WriteReviewFragment())
        }
        // The heading shows the product name once the content has scrolled more than 50 pixels and
        // clears again at 50 or less; a null name shows nothing.
        binding.nestedScrollView.viewTreeObserver.addOnScrollChangedListener {
            val contentViewScrollY = binding.nestedScrollView.scrollY
            if (contentViewScrollY > 50) {
                binding.amsTitleBar.setTitleBarHeading(productModel.product.name ?: "")
            } else {
                binding.amsTitleBar.setTitleBarHeading("")
            }
        }
        // Lowers the quantity by one but never below 1; unreadable text counts as 1, so the tap
        // then does nothing.
        binding.ivSubtractQuantity.setOnClickListener {
            val quantity = binding.tvProductQuantity.text.toString().toIntOrNull() ?: 1
            if (quantity > 1) {
                binding.tvProductQuantity.setText("${quantity - 1}")
            }
        }
        binding.ivAddQuantity.setOnClickListener(ClickDispatcher2(this, 3))
        // Keeps the add button in step with the quantity field: empty text disables it and dims it
        // to half opacity, while any text enables it at full opacity.
        binding.tvProductQuantity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                if (binding.tvProductQuantity.text.toString().isNotEmpty()) {
                    with(binding.btnAddCart) {
                        this.isEnabled = true
                        this.alpha = 1f
                    }
                    // A value below 1 is rewritten to "1"; that setText fires this watcher again,
                    // which then finds 1 and stops.
                    if (Integer.parseInt(binding.tvProductQuantity.text.toString()) < 1) {
                        binding.tvProductQuantity.setText("1")
                    }
                } else {
                    with(binding.btnAddCart) {
                        this.isEnabled = false
                        this.alpha = 0.5f
                    }
                }
            }
        })

        // When a review is posted for a product id, reviews for that id are fetched again.
        reviewModel.reviewedProductId.observe(viewLifecycleOwner) { productId ->
            fetchProductReviews(productId)
        }
        // Observers are tied to the view lifecycle, so they stop with the view and are registered
        // again on the next onViewCreated.
        with(productModel) {
            // A successful fetch replaces the presenter's product and rebinds every view;
            // non-success results are ignored by this observer.
            productLiveData.observe(this@ProductDetailFragment.viewLifecycleOwner) { result ->
                when (result) {
                    is Result.Success<*> -> {
                        val product = result.value as Value
                        productModel.product = product
                        // Opened by its id alone: the fetched product is the shown one, for its reviews.
                        if (ApiData.getInstance().lastViewedProduct == null) ApiData.getInstance().lastViewedProduct = product to ""
                        bindProduct(product)
                        // Posting the current rewards value again makes the rewards observer run
                        // now that the product exists, matching the wait in that observer.
                        rewardsLiveData.value?.let { rewardsLiveData.value = it }
                        // Variable products hide the quantity row and button until a variation is
                        // bound, then request up to 100 variations of this product.
                        if (product.type == "variable") {
                            isVariableProduct = true
                            binding.llCartCount.visibility = View.GONE
                            binding.btnAddCart.visibility = View.GONE
                            val url = "${this@ProductDetailFragment.defaultData.api_version_info?.api_ams_wc_get_products?.apiUrl!!}/${productModel.product.id}/variations?per_page=100"
                            productModel.viewModelScope.launch { productModel.getProductVariations(url) }
                        } else if (this@ProductDetailFragment.defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module?.let { it == 1 }!!) {
                            binding.llCartCount.visibility = View.GONE
                            binding.btnAddCart.visibility = View.GONE
                        }
                    }
                    else -> {}
                }
            }

            // Success stores the list, lets the presenter build the attribute choices, then binds
            // the preselected variation if it is present; any other result hides the cart
            // controls.
            variationsLiveData.observe(this@ProductDetailFragment.viewLifecycleOwner) { result ->
                when (result) {
                    is Result.Success<*> -> {
                        variationsList = result.value as VariationsData
                        // init receives the product, the variations and a block that builds the
                        // attribute adapter and attaches it to rvVariations.
                        productModel.init(productModel.product, variationsList) {
                            VariationSetupAction(this@ProductDetailFragment).invoke()
                            binding.rvVariations.adapter = attributesAdapter
                        }
                        // Example: with selectedVariationId 57 and variations 55, 57 and 60,
                        // variation 57 is bound; with 0 nothing matches and the parent's prices
                        // stay shown.
                        val selectedVariations = (result.value as VariationsData).filter { it.id == selectedVariationId }
                        if (selectedVariations.isNotEmpty()) {
                            bindVariation(selectedVariations.first())
                        }
                    }

                    else -> {
                        binding.llCartCount.visibility = View.GONE
                        binding.btnAddCart.visibility = View.GONE
                    }
                }
            }

            // Fills the related products list with linear cards on success; an empty success
            // leaves the list as it was, and any other result hides it and its divider.
            variationsListLiveData.observe(this@ProductDetailFragment.viewLifecycleOwner) { result ->
                when (result) {
                    is Result.Success<*> -> {
                        val value: ArrayList<Value> = result.value as ArrayList<Value>
                        if (value.isNotEmpty()) {
                            binding.viewRelatedProducts.visibility = View.VISIBLE
                            val relatedList = binding.rvRelatedProducts
                            relatedList.visibility = View.VISIBLE
                            relatedList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                            relatedList.adapter = SimpleListAdapter(
                                R.layout.layout_item_related_product_linear, value,
                                RelatedProductCardBinder(this@ProductDetailFragment, relatedList)
                            )
                        }
                    }

                    else -> {
                        binding.viewRelatedProducts.visibility = View.GONE
                        binding.rvRelatedProducts.visibility = View.GONE
                    }
                }
            }
            // The rating summary comes from the product's average_rating, not from the fetched
            // reviews; the list shows whatever the request returned, which asked for 3 per page.
            reviewsLiveData.observe(this@ProductDetailFragment.viewLifecycleOwner) { result ->
                when (result) {
                    is Result.Success<*> -> {
                        val value: ReviewData = result.value as ReviewData
                        binding.tvTotalRating.text = productModel.product.average_rating.formatToDouble("%.1f").toString()
                        binding.rbProductRating.rating = productModel.product.average_rating.toRatingFloat()
                        binding.tvReviews.setOnClickListener { openScreen(ReviewsFragment()) }
                        val reviewList = binding.rvReviews
                        reviewList.layoutManager = LinearLayoutManager(requireContext())
                        reviewList.adapter = SimpleListAdapter(R.layout.layout_item_review, value, ReviewRowBinder)
                    }

                    else -> {
                        binding.viewReviews.visibility = View.GONE
                        binding.llReviews.visibility = View.GONE
                    }
                }
            }
            // Turns the points settings into the earned-points message under the price, and
            // records the shown points in rewardPoints for the cart.
            rewardsLiveData.observe(this@ProductDetailFragment.viewLifecycleOwner) { result ->
                when (result) {
                    is Result.Success<*> -> {
                        // The points need the product: settings that come first wait for it
                        if (!productModel.isProductInitialized()) return@observe
                        val value: RewardsData = result.value as RewardsData
                        // Price base for points: on sale, the sale price unless empty, then the
                        // regular price, then price; a sale price of "0.0" leaves the base at 0.
                        // Off sale, price unless empty or "0.0". Text that does not parse also
                        // gives 0.
                        var fullPrice: Double = 0.0
                        val mSalePrice = productModel.product.sale_price
                        val mRegPrice = productModel.product.regular_price
                        val mPrice = productModel.product.price
                        if (productModel.product.on_sale) {
                            if (mSalePrice != null && mSalePrice.isNotEmpty()) {
                                if (mSalePrice != "0.0")
                                    fullPrice = try { mSalePrice.toDouble() } catch (e: Exception) { e.printStackTrace(); 0.0 }
                            } else if (mRegPrice != null && mRegPrice.isNotEmpty()) {
                                fullPrice = try { mRegPrice.toDouble() } catch (e: Exception) { e.printStackTrace(); 0.0 }
                            } else if (mPrice != null && mPrice.isNotEmpty()) {
                                fullPrice = try { mPrice.toDouble() } catch (e: Exception) { e.printStackTrace(); 0.0 }
                            } else {
                                print("Logic is wrong")
                            }
                        } else {
                            if (mPrice != null && mPrice.isNotEmpty() && mPrice != "0.0") {
                                fullPrice = try { mPrice.toDouble() } catch (e: Exception) { e.printStackTrace(); 0.0 }
                            }
                        }
                        // The ratio reads points:price. Example: "1:2" with a price of 30 gives 30
                        // / (2 / 1) = 15 before roundPoints applies the configured rounding; equal
                        // sides pass the price through unchanged.
                        val ratioString = value.wc_points_rewards_earn_points_ratio
                        val rounding = value.wc_points_rewards_earn_points_rounding
                        val ratioParts = ratioString.split(":")
                        val pointsRatio = ratioParts[0].formatToDouble("%.2f")
                        val priceRatio = ratioParts[1].formatToDouble("%.2f")
                        var points: Int = if (pointsRatio == priceRatio) {
                            rounding.roundPoints(fullPrice)
                        } else {
                            rounding.roundPoints(fullPrice / (priceRatio / pointsRatio))
                        }
                        // A _wc_points_earned meta entry overrides the computed points when it is
                        // an Int or a numeric String; the first matching entry wins.
                        val key = "_wc_points_earned"
                        val metaData = productModel.product.meta_data
                        if (!metaData.isNullOrEmpty()) {
                            val filteredMetaData = productModel.product.meta_data?.filter { it.key == key }
                            if (!filteredMetaData.isNullOrEmpty()) {
                                val earnedValue = filteredMetaData.first().value
                                if (earnedValue is Int) points = earnedValue
                                else if (earnedValue is String) points = Integer.parseInt(earnedValue)
                            }
                        }

                        // An empty message hides the rewards row and leaves rewardPoints
                        // unchanged. Otherwise {points} and {points_label} are replaced with
                        // coloured HTML before the message is rendered.
                        if (value.wc_points_rewards_single_product_message.isEmpty()) binding.llRewards.visibility = View.GONE
                        else {
                            binding.llRewards.visibility = View.VISIBLE
                            var rewardMessage = value.wc_points_rewards_single_product_message
                            rewardMessage = rewardMessage.replace("{points}", "<font color=#58d16c>$points</font>")
                            rewardMessage = rewardMessage.replace("{points_label}", "<strong> <font color=#58d16c> Points </font></strong>")
                            binding.tvRewards.text = Html.fromHtml(rewardMessage, Html.FROM_HTML_MODE_COMPACT)
                            rewardPoints = points
                        }
                    }

                    else -> {
                        binding.llRewards.visibility = View.GONE
                    }
                }
            }
        }

        // Sets the badge now, then again whenever the shared added flag turns true; false values
        // are ignored.
        updateCartBadge()
        sharedModel.added.observe(viewLifecycleOwner) { updated ->
            if (updated) {
                updateCartBadge()
            }
        }

        val adImplementationVersion = defaultData.theme?.app_monetization?.implementation_version
        // Covers the ad implementation versions that the AdLoader check near the top skips: empty,
        // missing or "1".
        if (adImplementationVersion.isNullOrEmpty() || adImplementationVersion == "1") {
            val androidMonetization = defaultData.theme?.app_monetization?.android
            if (androidMonetization?.product_detail_page_toggle?.toInt() == 1) {
                val ads = androidMonetization.product_detail_page_ads
                if (ads != null && ads.isNotEmpty()) {
                    val ad = ads.first()
                    ad.ad_unit_id
                    ad.ad_position
                }
            }
        }
    }

    /**
     * Reads the stored cart size; 0 hides the badge and any other count shows it, so 3 shows "3".
     * The same count is passed to HomeActivity, so this needs that host activity.
     */
    private fun updateCartBadge() {
        val cartCount = ApiData.getInstance().getCartProducts(requireContext()).size
        if (cartCount == NO_ITEMS) {
            binding.amsTitleBar.setCartCount(View.GONE, "$cartCount")
        } else {
            binding.amsTitleBar.setCartCount(View.VISIBLE, "$cartCount")
        }
        (activity as HomeActivity).updateCartCount(cartCount.toString())
    }

    @SuppressLint("SetTextI18n")
    fun bindProduct(product: Value) {
        // Set images
        val images = product.images ?: ArrayList()
        Log.d("Adapter", "on list updated with list size " + images.size)
        // Replacing the image list and notifying the whole adapter redraws every photo page.
        adapter.images = images
        adapter.notifyDataSetChanged()
        // The cart image is the first photo's medium size, falling back to its full src when
        // medium is empty.
        if (!product.images.isNullOrEmpty()) {
            imageUrl = if (product.images!![0].medium.isNullOrEmpty()) product.images!![0].src else product.images!![0].medium
        }
        // Set product name
        if (!product.name.isNullOrEmpty()) {
            // The name is parsed as HTML and flattened to plain text, so entities and tags do not
            // show.
            binding.tvProductTitle.text = Html.fromHtml(product.name ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        }
        // getPrices gives the strike-out price first and the current price second; each is
        // formatted with the settings and the currency symbol decoded from HTML to plain text.
        val productRegPrice = PriceFormatter.getPrices(product, defaultData)
        val fullPrice = productRegPrice.first
        val strikeOutPrice = PriceFormatter.formatPrice(fullPrice, settings!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
        val price = PriceFormatter.formatPrice(productRegPrice.second, settings!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
        val realPrice = PriceFormatter.getPriceDouble(fullPrice, settings!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())

        // The old price is struck through only when it is non-empty, the product is on sale and it
        // parses to something other than 0.
        if (fullPrice.isNotEmpty() && product.on_sale && realPrice != 0.0) {
            // Set old price if there's a sale
            with(binding.tvOldPrice) {
                visibility = View.VISIBLE
                paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                text = strikeOutPrice
            }
        } else {
            with(binding.tvOldPrice) {
                visibility = View.GONE
            }
        }

        binding.tvNewPrice.text = price

        // Set stock status
        val stockStatusMsgPair = PriceFormatter.getStockStatus(requireContext(), product, stockFormat)
        // getStockStatus yields the message and whether it counts as in stock; a null or empty
        // message leaves the stock label as it was.
        if (!stockStatusMsgPair.first.isNullOrEmpty()) {
            if (stockStatusMsgPair.second) {
                showInStock(stockStatusMsgPair.first!!)
            } else {
                showOutOfStock(stockStatusMsgPair.first!!)
            }
        }

        // Stars need both review settings on; an average that is null or not a number shows 0
        // stars, and the count shows in brackets, such as (12).
        if (reviewsEnabled && reviewRatingEnabled) {
            binding.rbProduct.visibility = View.VISIBLE
            binding.tvReviewCount.visibility = View.VISIBLE
            var rating = 0f
            try {
                rating = product.average_rating!!.toFloat()
            } catch (e: Exception) {
            }
            binding.rbProduct.rating = rating
            val ratingCount = "(${product.rating_count})"
            binding.tvReviewCount.text = ratingCount
        } else {
            binding.rbProduct.visibility = View.GONE
            binding.tvReviewCount.visibility = View.GONE
        }
        // Set product description
        loadHtmlDescription(binding.webShortDescription, product.short_description)

        if (product.description.isNotEmpty()) {
            binding.webLongDescription.visibility = View.VISIBLE
            binding.viewLongDescription.visibility = View.VISIBLE
            loadHtmlDescription(binding.webLongDescription, product.description)
        } else {
            binding.webLongDescription.visibility = View.GONE
            binding.viewLongDescription.visibility = View.GONE
        }
        // Runs only when show_additional_information_bool is present. When it converts to true,
        // each visible attribute with at least one option gets a freshly inflated row; when false,
        // the section is hidden.
        if (defaultData.theme?.app_settings?.product_settings?.show_additional_information_bool != null) {
            if (defaultData.theme?.app_settings?.product_settings?.show_additional_information_bool!!.toInt().asBoolean()) {
                if (product.attributes.isNullOrEmpty()) {
                    binding.llAdditionalInfo.hide()
                    binding.viewAdditionalInfo.hide()
                } else {
                    binding.viewAdditionalInfo.show()
                    binding.llAdditionalInfo.show()
                    // Clearing first stops rows from piling up across repeated binds.
                    binding.llAdditionalInfoContainer.removeAllViews()
                    product.attributes.forEach { attribute ->
                        if (attribute.visible and attribute.options.isNotEmpty()) {
                            val additiveInfo = binding.llAdditionalInfoContainer
                            val view = layoutInflater.inflate(R.layout.layout_item_addition_info, additiveInfo, false)
                            additiveInfo.addView(view)
                            val tvAdditiveLabel = view.findViewById<TextView>(R.id.tv_label)
                            val tvAdditiveValue = view.findViewById<TextView>(R.id.tv_description)
                            tvAdditiveLabel.text = attribute.name.toString()
                            // Options are joined with ", " unless
                            // show_additional_information_as_list_on_detail_page equals 1, which
                            // puts each option on its own line; a missing setting also uses ", ".
                            val separator = if (defaultData.theme?.app_settings?.product_settings?.show_additional_information_as_list_on_detail_page != null) {
                                val showAsList = defaultData.theme?.app_settings?.product_settings?.show_additional_information_as_list_on_detail_page
                                if (showAsList != null && showAsList.toInt() != 1) ", " else "\n"
                            } else ", "
                            tvAdditiveValue.text = attribute.options.joinToString(separator) { it.toString() }
                        }
                    }
                }
            } else {
                binding.llAdditionalInfo.hide()
                binding.viewAdditionalInfo.hide()
            }
        }

        // The SKU row is hidden when the product has no SKU.
        if (product.sku.isNullOrEmpty()) binding.clSku.visibility = View.GONE
        else {
            binding.clSku.visibility = View.VISIBLE
            binding.tvSkuValue.text = product.sku
        }
        // Runs last so the button reflects this product's price, status and stock after every
        // other view is set.
        updateButtonState(product)
    }

    /**
     * Set by bindProduct from the first photo; addProductToCart stores it, so it stays empty for
     * products without photos.
     */
    private var imageUrl: String = ""

    /**
     * Syncs one variation into the stored cart by id: quantity 0 removes the matching entry, an
     * existing entry gets its quantity replaced, and a missing one is built from the variation
     * with 0 points. It acts on the given fragment and then refreshes that fragment's badge and
     * shared cart model.
     */
    fun addOrUpdateCart(fragment: ProductDetailFragment, variationItem: Value, quantity: Int) {
        ApiData.getInstance()
        val cartItems = ApiData.getInstance().getCartProducts(fragment.requireContext())
        // Gives -1 when no cart item holds this variation's id.
        val foundIndex = cartItems.indexOfFirst { it.value?.id == variationItem.id }
        if (quantity == 0) {
            ApiData.getInstance()
            ApiData.getInstance().removeCartProduct(
                foundIndex,
                fragment.requireContext()
            )
        } else {
            if (foundIndex >= 0) {
                ApiData.getInstance()
                ApiData.getInstance().updateCartQuantity(
                    fragment.requireContext(),
                    variationItem.id,
                    "$quantity"
                )
            } else {
                val cartproduct = CartProductItem()
                ApiData.getInstance()
                val settings = ApiData.getInstance().getSettingsData(fragment.requireContext())
                ApiData.getInstance()
                val defaultData = ApiData.getInstance().getDefaultData(fragment.requireContext())

                // The new item's prices are formatted from the variation itself, strike-out first
                // and current second.
                val fullPrice = PriceFormatter.getPrices(variationItem, defaultData)
                cartproduct.name = variationItem.name.toString()
                val strikeOutPrice = PriceFormatter.formatPrice(fullPrice.first, settings!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
                cartproduct.oldPrice = strikeOutPrice
                val price = PriceFormatter.formatPrice(fullPrice.second, settings, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
                cartproduct.price = price
                cartproduct.quantity = "$quantity"
                // The new item reads images[0], so the variation needs at least one image.
                cartproduct.imageUrl = variationItem.images!![0].medium
                cartproduct.id = variationItem.id
                cartproduct.points = 0
                cartproduct.stockStatus = variationItem.stock_status
                cartproduct.value = variationItem
                cartproduct.onSale = variationItem.on_sale
                cartproduct.originalProduct = variationItem
                ApiData.getInstance()
                ApiData.getInstance().addCartProduct(fragment.requireContext(), cartproduct)
            }
        }
        fragment.updateCartBadge()
        fragment.cartViewModel.refreshCart()
    }

    /**
     * Builds a cart item from the screen state and the given product or variation, then calls
     * addCartProduct without looking for an existing entry first. Afterwards it either opens the
     * cart or slides up the bottom panel, depending on redirectAfterAdd.
     */
    fun addProductToCart(value: Value) {
        val cartProduct = CartProductItem()
        ApiData.getInstance()
        val settingsData = ApiData.getInstance().getSettingsData(requireContext())
        // Title, quantity and stock fields are read from what the views currently show, so
        // bindProduct or bindVariation must have run first.
        cartProduct.name = binding.tvProductTitle.text.toString()
        val shownOldPrice = binding.tvOldPrice.text.toString()
        cartProduct.oldPrice = PriceFormatter.formatPrice(shownOldPrice, settingsData!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
        val shownPrice = binding.tvNewPrice.text.toString()
        cartProduct.price = PriceFormatter.formatPrice(shownPrice, settingsData, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
        cartProduct.quantity = binding.tvProductQuantity.text.toString()
        cartProduct.imageUrl = imageUrl
        cartProduct.id = value.id
        // For variable products the passed value is the chosen variation, so its id is also stored
        // as the variation id.
        if (productModel.product.type == "variable") {
            cartProduct.variationId = value.id.toString()
        }
        // These overwrite the oldPrice and price derived from the shown text, so the cart keeps
        // the prices computed from value.
        val fullPrice = PriceFormatter.getPrices(value, defaultData)
        cartProduct.oldPrice = PriceFormatter.formatPrice(fullPrice.first, settingsData, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
        cartProduct.price = PriceFormatter.formatPrice(fullPrice.second, settingsData, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
        cartProduct.points = rewardPoints
        // The stock text and in-stock flag come from tvQuantity; the flag is true only when its
        // colour is the in_stock colour that showInStock sets.
        cartProduct.stockStatus = binding.tvQuantity.text.toString()
        cartProduct.inStock = binding.tvQuantity.currentTextColor == requireContext().getColor(R.color.in_stock)
        cartProduct.stockStatusVisible = binding.tvQuantity.visibility == View.VISIBLE
        cartProduct.value = value
        cartProduct.ratingCount = productModel.product.rating_count
        cartProduct.averageRating = productModel.product.average_rating ?: ""
        cartProduct.onSale = value.on_sale
        // originalProduct keeps the loaded product even when value is a variation.
        cartProduct.originalProduct = productModel.product
        // Selected attribute choices are stored as one comma-and-space separated string.
        cartProduct.attributes = productModel.getSelectedAttributes().joinToString(", ") { it.toString() }
        ApiData.getInstance()
        ApiData.getInstance().addCartProduct(requireContext(), cartProduct)
        // Setting the shared flag also makes the added observer refresh the badge, on top of the
        // direct call below.
        sharedModel.added.value = true
        updateCartBadge()
        cartViewModel.refreshCart()
        if (redirectAfterAdd) {
            openScreen(CartFragment())
        } else {
            binding.bottomView.root.visibility = View.VISIBLE
            val clMain = binding.bottomView.clMain
            val onSlideUpEnd: () -> Unit = {}
            clMain.visibility = View.VISIBLE
            // Slides the panel up from its own height to its resting place over 500 ms; fillAfter
            // keeps it at the end position, and the end callback does nothing.
            val animation: Animation = TranslateAnimation(0f, 0f, clMain.height.toFloat(), 0f)
            animation.setAnimationListener(SimpleAnimationListener(onSlideUpEnd))
            animation.duration = 500L
            animation.fillAfter = true
            clMain.startAnimation(animation)
            // Closing hides the whole panel root; the next add shows it again.
            binding.bottomView.ivClose.setOnClickListener {
                binding.bottomView.root.visibility = View.GONE
            }
            // The continue button text is upper-cased with the root locale, so it does not change
            // with the device language.
            binding.bottomView.btnContinue.setButtonText(getString(R.string.view_cart).uppercase(Locale.ROOT))
            binding.bottomView.btnContinue.setOnClickListener {
                openScreen(CartFragment())
            }
        }
    }

    /**
     * The title bar search callbacks change nothing on this screen.
     */
    override fun onSearchCleared() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadHtmlDescription(view: WebView, html: String) {
        var desiredWidth = resources.displayMetrics.widthPixels
        desiredWidth = desiredWidth / 3 - 10

        // Keep the text before the first shortcode bracket
        var originalString = ""
        // Builds the kept prefix one character at a time; empty input, or input that starts with a
        // bracket, gives an empty body.
        for (i in html.indices) {
            if (html[i] == '[' || html[i] == ']') break
            originalString += html[i]
        }
        // Scripts inside the description are allowed to run.
        view.settings.javaScriptEnabled = true
        val htmlWithBody = "<style>\n" +
                "                                                @font-face\n" +
                "                                                {\n" +
                "                                                    font-family: 'Poppins-Light';\n" +
                "                                                    src: local('Poppins-Light'),url('Poppins-Light.ttf') format('opentype');\n" +
                "                                                    font-weight: normal;\n" +
                "                                                }\n" +
                "                                                \n" +
                "                                                a\n" +
                "                                                {\n" +
                "                                                    text-decoration:none !important;\n" +
                "                                                    color:blue !important;\n" +
                "                                                    \n" +
                "                                                }\n" +
                "                                                img\n" +
                "                                                {\n" +
                "                                                    max-width: 100%;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                image\n" +
                "                                                {\n" +
                "                                                    max-width: 100%;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                object\n" +
                "                                                {\n" +
                "                                                    max-width: 100%;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                video\n" +
                "                                                {\n" +
                "                                                    max-width:  100% !important;;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                div\n" +
                "                                                {\n" +
                "                                                    max-width:  100% !important;;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                table\n" +
                "                                                {\n" +
                "                                                    max-width: 100% !important;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                tbody\n" +
                "                                                {\n" +
                "                                                    max-width: 100% !important;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                td\n" +
                "                                                {\n" +
                "                                                    max-width: 100% !important;\n" +
                "                                                    height: auto;\n" +
                "                                                }\n" +
                "                                                iframe\n" +
                "                                                {\n" +
                "                                                    max-width: 100%;\n" +
                "                                                    width:100% !important;\n" +
                "                                                    \n" +
                "                                                }\n" +
                "                                                \n" +
                "                                                body\n" +
                "                                                {\n" +
                "                                                    font-family:Poppins-Light !important;font-size:14px !important;color: #000000;\n" +
                "                                                    font-weight: normal !important;\n" +
                "                                                    letter-spacing: normal !important;\n" +
                "                                                    margin: 0;\n" +
                "                                                    \n" +
                "                                                }\n" +
                "                                                \n" +
                "                                                ul\n" +
                "                                                {\n" +
                "                                                    padding-left:15px!important\n" +
                "                                                    \n" +
                "                                                }\n" +
                "                                                </style> <HTML><HEAD><meta name=\"viewport\" content=\"width=" + "$desiredWidth" + "px" + ", initial-scale=1.0, shrink-to-fit=no\"></HEAD><BODY>" + originalString + "</BODY></HTML>"

        Log.i("Base Library", htmlWithBody)
        // Loaded as inline data with no base URL, declared as UTF-8 HTML.
        view.loadDataWithBaseURL(null, htmlWithBody, "text/html", "UTF-8", null)
        // The client is set after loading starts; it only affects link navigations from here on.
        view.webViewClient = LinkClickWebViewClient()
    }

    /**
     * Keeps every navigation out of the description WebView: a link with a URL opens in
     * CustomWebViewFragment, and returning true cancels the in-place load even when the request
     * carries no URL.
     */
    inner class LinkClickWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.let { uri ->
                // Open the clicked link in a new fragment
                openScreen(CustomWebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString("url", uri.toString())
                    }
                })
            }
            return true
        }
    }

    /**
     * Selections change nothing here; related-product taps arrive through openProduct.
     */
    override fun onSelectionChanged(selectedItems: List<ListItem>?) {
    }

    override fun onTitleBarLeftClick(button: AMSTitleBar.TitleBarOptions) {
        // Left title bar buttons are handled by the shared handleLeftButtonClick with this
        // fragment.
        handleLeftButtonClick(button, this)
    }

    override fun onTitleBarRightClick(button: AMSTitleBar.TitleBarButton) {
        // Open cart screen
        if (button == AMSTitleBar.TitleBarButton.CART) {
            openScreen(CartFragment())
        }
    }

    override fun onSearchTextChanged(text: String) {
    }

    /**
     * An empty message hides the label while still setting the text and the in-stock colours;
     * addProductToCart later reads this colour to decide inStock.
     */
    private fun showInStock(formattedStockText: String) {
        val textView = binding.tvQuantity
        if (formattedStockText.isNotEmpty()) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        textView.text = formattedStockText
        textView.setTextColor(requireContext().getColor(R.color.in_stock))
        textView.setBackgroundColor(requireContext().getColor(R.color.in_stock_bg))
    }

    /**
     * Same as showInStock with the out-of-stock colours, so addProductToCart sees inStock as false
     * after this runs.
     */
    private fun showOutOfStock(formattedStockText: String) {
        val textView = binding.tvQuantity
        if (formattedStockText.isNotEmpty()) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
        textView.text = formattedStockText
        textView.setTextColor(requireContext().getColor(R.color.out_of_stock))
        textView.setBackgroundColor(requireContext().getColor(R.color.out_of_stock_bg))
    }

    /**
     * Registers a back handler tied to this fragment's lifecycle, so it is only active while the
     * fragment is started. Inside HomeActivity the fragment removes itself; elsewhere the fragment
     * back stack is popped, and any failure is only logged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    if (requireActivity() is HomeActivity) {
                        (requireActivity() as HomeActivity).removeFragment(this@ProductDetailFragment)
                    } else {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // activity is null only when the fragment is not attached, and then no handler is added.
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    /**
     * Re-reads the settings to give list rows the stock format and a context. Unlike onViewCreated
     * it uses toString, so a non-String value still counts, and the last matching entry wins.
     */
    override fun getContextPair(): Pair<Any, Any> {
        var stockFormat = ""
        val settingsData = ApiData.getInstance().getSettingsData(requireContext())
        if (settingsData != null) {
            for (item in settingsData) {
                if (item.id == "woocommerce_stock_format") stockFormat = item.value.toString()
            }
        }
        return Pair(stockFormat, requireContext())
    }

    /**
     * Single-item selection changes nothing on this screen.
     */
    override fun onItemSelected(item: ListItem) {}

    /**
     * Maps a tapped list item back to a related product by comparing ids as text; no match or
     * several matches do nothing. The product then opens in a new detail screen by id, or in the
     * web view when enable_web_view_interface_bool is 1 and the product has a permalink. Only the
     * native opens are recorded as recently viewed.
     */
    override fun openProduct(item: ListItem) {
        val filteredList = relatedProducts.filter { it.id.toString() == item.id }
        if (filteredList.isEmpty())
            return
        if (filteredList.size == 1) {
            val productToOpen = filteredList[0]
            val id: Int = item.id.toInt()
            if (ApiData.getInstance().getDefaultData(requireContext()).theme?.app_settings?.product_settings?.enable_web_view_interface_bool == null) {
                ApiData.getInstance().addRecentlyViewedProduct(requireContext(), productToOpen, "")
                openScreen(ProductDetailFragment().apply { arguments = Bundle().apply { putInt("product_id", id) } })
            } else {
                // Either open inside the web view or on the product detail page
                ApiData.getInstance().getDefaultData(requireContext()).theme?.app_settings?.product_settings
                    ?.enable_web_view_interface_bool?.let { webViewSetting ->
                        if (webViewSetting.toInt() == 1 && !productToOpen.permalink.isNullOrEmpty()) {
                            openScreen(CustomWebViewFragment().apply { arguments = Bundle().apply { putString("url", productToOpen.permalink) } })
                            // This return leaves openProduct itself, skipping the native open
                            // below.
                            return
                        }
                        ApiData.getInstance().addRecentlyViewedProduct(requireContext(), productToOpen, "")
                        openScreen(ProductDetailFragment().apply { arguments = Bundle().apply { putInt("product_id", id) } })
                    }
            }
        }
    }

    /**
     * Chooses what the add button says and does. With no price at all, the button reads
     * unavailable unless the loaded product is external with a URL, which gets a buy label. With a
     * price, checks run in order: external without URL hides everything, then null status,
     * non-publish status, not purchasable and out of stock each give an inactive grey button, and
     * anything else can be added. The disabled login module hides the controls last.
     */
    private fun updateButtonState(product: Value) {
        var addCartNow = false
        if (product.price.isNullOrEmpty() and product.regular_price.isNullOrEmpty() and product.sale_price.isNullOrEmpty()) {
            binding.llCartCount.visibility = View.GONE
            // Checks the loaded product, which for a variation is the parent, while the check just
            // inside looks at the item being bound.
            if (!(productModel.product.type == "external" && productModel.product.external_url.isNotEmpty())) {
                if (product.type == "external") {
                    binding.btnAddCart.visibility = View.GONE
                } else {
                    binding.btnAddCart.visibility = View.VISIBLE
                }
                binding.btnAddCart.setButtonText(getString(R.string.product_not_unavailable))
                val disabledColors = ArrayList<ColorValue>()
                val greyColor = ColorValue()
                greyColor.value = "#a1a1a1"
                greyColor.alpha = 1f
                disabledColors.add(greyColor)
                // ColorData.Builder holds angle, type and colours as shared properties, so all
                // three are set right before each build.
                ColorData.Builder.angle = 0f
                ColorData.Builder.type = 1
                ColorData.Builder.colors = disabledColors
                binding.btnAddCart.setButtonBackground(ColorData.Builder.build(), 2f)
            } else {
                if (!product.button_text.isNullOrEmpty()) binding.btnAddCart.setButtonText(product.button_text)
                else binding.btnAddCart.setButtonText(getString(R.string.buy_product))
                // The buy label comes from the product's button_text, or the buy_product string
                // when that is empty.
                addCartNow = true
            }
        } else {
            // Shown here so a button hidden by an earlier bind can come back; the branches below
            // may hide it again.
            binding.btnAddCart.show()
            val purchasable = product.purchasable
            // purchasable arrives as a String, Int or Boolean; "1", 1 and true mean purchasable,
            // and anything else, including null, does not.
            val isPurchasable = when (purchasable) {
                is String -> product.purchasable == "1"
                is Int -> product.purchasable == 1
                is Boolean -> product.purchasable as Boolean
                else -> false
            }
            if (!(product.type == "external" && product.external_url.isNotEmpty())) {
                if (product.type == "external") {
                    binding.btnAddCart.hide()
                    binding.llCartCount.hide()
                    addCartNow = false
                } else if (product.status == null) {
                    binding.llCartCount.hide()
                    binding.btnAddCart.setButtonText(getString(R.string.product_not_unavailable))
                    val disabledColors = ArrayList<ColorValue>()
                    val greyColor = ColorValue()
                    greyColor.value = "#a1a1a1"
                    greyColor.alpha = 1f
                    disabledColors.add(greyColor)
                    ColorData.Builder.angle = 0f
                    ColorData.Builder.type = 1
                    ColorData.Builder.colors = disabledColors
                    binding.btnAddCart.setButtonBackground(ColorData.Builder.build(), 2f)
                    addCartNow = false
                } else if (product.status != "publish") {
                    // A non-published product keeps the quantity row visible, but its button is
                    // grey and inactive.
                    binding.llCartCount.show()
                    binding.btnAddCart.setButtonText(getString(R.string.product_not_unavailable))
                    val disabledColors = ArrayList<ColorValue>()
                    val greyColor = ColorValue()
                    greyColor.value = "#a1a1a1"
                    greyColor.alpha = 1f
                    disabledColors.add(greyColor)
                    ColorData.Builder.angle = 0f
                    ColorData.Builder.type = 1
                    ColorData.Builder.colors = disabledColors
                    binding.btnAddCart.setButtonBackground(ColorData.Builder.build(), 2f)
                    addCartNow = false
                } else if (!isPurchasable) {
                    binding.llCartCount.hide()
                    binding.btnAddCart.setButtonText(getString(R.string.product_not_unavailable))
                    val disabledColors = ArrayList<ColorValue>()
                    val greyColor = ColorValue()
                    greyColor.value = "#a1a1a1"
                    greyColor.alpha = 1f
                    disabledColors.add(greyColor)
                    ColorData.Builder.angle = 0f
                    ColorData.Builder.type = 1
                    ColorData.Builder.colors = disabledColors
                    binding.btnAddCart.setButtonBackground(ColorData.Builder.build(), 2f)
                    addCartNow = false
                } else if (product.stock_status != "outofstock") {
                    // Sold individually is read from the loaded product; such items hide the
                    // quantity row since only one can be bought.
                    if (productModel.product.sold_individually) {
                        binding.llCartCount.hide()
                        binding.btnAddCart.setButtonText(getString(R.string.add_to_cart))
                        addCartNow = true
                    } else {
                        binding.llCartCount.show()
                        binding.btnAddCart.setButtonText(getString(R.string.add_to_cart))
                        addCartNow = true
                    }
                } else {
                    binding.llCartCount.hide()
                    binding.btnAddCart.setButtonText(getString(R.string.out_of_stock))
                    val disabledColors = ArrayList<ColorValue>()
                    val greyColor = ColorValue()
                    greyColor.value = "#a1a1a1"
                    greyColor.alpha = 1f
                    disabledColors.add(greyColor)
                    ColorData.Builder.angle = 0f
                    ColorData.Builder.type = 1
                    ColorData.Builder.colors = disabledColors
                    binding.btnAddCart.setButtonBackground(ColorData.Builder.build(), 2f)
                    addCartNow = false
                }
            } else {
                // External products with a URL never show the quantity row, and their button opens
                // the external page instead of adding.
                binding.llCartCount.hide()
                if (!product.button_text.isNullOrEmpty()) binding.btnAddCart.setButtonText(product.button_text)
                else binding.btnAddCart.setButtonText(getString(R.string.buy_product))
                addCartNow = true
            }
        }
        // The disabled login module overrides every branch above and hides both controls.
        if (defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module?.let { it == 1 }!!) {
            binding.llCartCount.visibility = View.GONE
            binding.btnAddCart.visibility = View.GONE
        }
        // Copied to a val so the listener keeps this call's decision; the next updateButtonState
        // installs a new listener.
        val canAddToCart = addCartNow
        binding.btnAddCart.setOnClickListener {
            if (canAddToCart) {
                if (product.type == "external" || productModel.product.type == "external") {
                    // Uses the bound item's external URL, falling back to the loaded product's
                    // when it is empty.
                    val externalUrl = product.external_url.ifEmpty { productModel.product.external_url }
                    openScreen(CustomWebViewFragment().apply {
                        arguments = Bundle().apply { putString("url", externalUrl) }
                    })
                } else {
                    addProductToCart(product)
                }
            }
        }
    }

    /**
     * Shows a chosen variation's prices, stock, button state and its own description over the
     * parent's views. The strike-out price depends on the loaded product's on_sale flag, not the
     * variation's, and prices go through the context-based formatPrice overload.
     */
    fun bindVariation(variationItem: Value) {
        // Strike-out price
        val fullPrice = PriceFormatter.getPrices(variationItem, defaultData)
        val doublePriceStrike = PriceFormatter.getPriceDouble(fullPrice.first, settings!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString())
        if (fullPrice.first.isNotEmpty() && productModel.product.on_sale && doublePriceStrike != 0.0) {
            binding.tvOldPrice.visibility = View.VISIBLE
            binding.tvOldPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            binding.tvOldPrice.text = (PriceFormatter.formatPrice(requireContext(), fullPrice.first))
        } else {
            binding.tvOldPrice.visibility = View.GONE
        }

        binding.tvNewPrice.text = (PriceFormatter.formatPrice(requireContext(), fullPrice.second))

        // An empty stock message keeps the parent's stock label as it was.
        val stockStatusMsgPair = PriceFormatter.getStockStatus(requireContext(), variationItem, stockFormat)
        if (!stockStatusMsgPair.first.isNullOrEmpty()) {
            if (stockStatusMsgPair.second) {
                showInStock(stockStatusMsgPair.first!!)
            } else {
                showOutOfStock(stockStatusMsgPair.first!!)
            }
        }

        // The button is rebuilt for the variation, so its price, status and stock decide whether
        // it can be added.
        updateButtonState(variationItem)

        // The variation description has its own WebView, hidden when the variation has none.
        val descriptionIsPresent = variationItem.description.isNotEmpty()

        if (descriptionIsPresent) {
            binding.viewVariableDescription.visibility = View.VISIBLE
            binding.webVariableDescription.visibility = View.VISIBLE
            loadHtmlDescription(binding.webVariableDescription, variationItem.description)
        } else {
            binding.viewVariableDescription.visibility = View.GONE
            binding.webVariableDescription.visibility = View.GONE
        }
    }

    // Narrows the variation maps one attribute at a time and binds the variation that remains
    fun matchVariationAttributes(i: Int, data: ArrayList<Pair<String, String>>, list: ArrayList<HashMap<String, Any>>) {
        // Example: data [(color, red), (size, M)] first keeps maps holding color=red, then those
        // also holding size=M; past the last pair the first remaining map's "ID" is looked up in
        // variationsList. An empty list at that point binds nothing.
        if (i >= data.size) {
            // All items have been processed
            if (list.isNotEmpty()) {
                val filteredList = variationsList.filter {
                    it.id == list[0]["ID"]
                }
                if (filteredList.isNotEmpty()) {
                    // The parent stays the one first picked from: a later pick only changes the variation
                    if (productModel.product.parent_id == null || productModel.product.parent_id == 0) {
                        productModel.product.parent_id = productModel.product.id
                    }
                    // From here the presenter's product id is the variation's id, while parent_id
                    // keeps the first product's id.
                    productModel.product.id = filteredList[0].id
                    bindVariation(filteredList[0])
                }
            }
            return
        }

        val attributeName = data[i].first
        val attributeValue = data[i].second
        // Values are compared with equals, so a value stored with a different type or letter case
        // does not match and the map is dropped.
        val filteredList = list.filter { map -> map.any { it.key == attributeName && it.value == attributeValue } }
        val arrayList = ArrayList<HashMap<String, Any>>(filteredList)

        Log.d(ProductDetailFragment::class.java.name, "Iteration $i: $arrayList")

        // Each call handles one pair, so the recursion depth equals the number of selected
        // attributes.
        matchVariationAttributes(i + 1, data, arrayList)
    }

    /**
     * Requests one product by id; the current time in milliseconds, sent as timestamp, makes every
     * request URL different. The call runs in the presenter's viewModelScope, which is cancelled
     * only when that model is cleared, and the product observer above handles the result.
     */
    fun fetchProductDetails(id: Int) {
        val productDetailApi =
            defaultData.api_version_info?.api_ams_wc_get_product_details?.apiUrl!! + ('/') + "$id" + "?timestamp=${System.currentTimeMillis()}"
        productModel.viewModelScope.launch { productModel.getProductByID(productDetailApi) }
    }

    /**
     * An empty data set changes nothing on this screen.
     */
    fun onDataEmpty() {
    }

    /**
     * Gives list code the application through the host activity; requireActivity throws if the
     * fragment is detached.
     */
    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    /**
     * Requests reviews for the given id, 3 per page, sent as a map of parameters; the
     * reviewsLiveData observer renders review results.
     */
    fun fetchProductReviews(id: Int) {
        val reviewsUrl = defaultData.api_version_info?.api_ams_wc_get_product_reviews?.apiUrl!!
        val postData = HashMap<String, Any>()
        postData["per_page"] = 3
        postData["product_id"] = id
        productModel.viewModelScope.launch { productModel.getReviews(reviewsUrl, postData) }
    }

    /**
     * Only a HomeActivity host opens the module menu; elsewhere the banner tap does nothing.
     */
    private fun openModuleMenu() {
        if (requireActivity() is HomeActivity) {
            (requireActivity() as HomeActivity).moduleMenuClick(this, defaultData)
        }
    }
}
