/*
 * Shows a paged product list in a Compose view under a configurable title bar, and handles the
 * list's callbacks for opening a product, changing cart quantity, sorting and filtering.
 * onViewCreated reads stored default and settings data to choose the title bar buttons and to fill
 * the presenter's baseUrl, query and filters. It then starts loading filter groups and observes
 * the activity-scoped FilterSortViewModel and CouponViewModel. Filter URL changes, sort changes
 * and a pending cart refresh each call renderContent(true), which clears productList and
 * recomposes with a paging refresh. openProduct and updateCartItem look products up in productList
 * by id, so they depend on setProducts having received that product since the last reset.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.fragment.app.activityViewModels
import androidx.paging.compose.collectAsLazyPagingItems
import app.api.Result
import app.data.FilterPresenter
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.filterSort.FilterResponse
import app.h.k.l.z.android.network.models.settings.SettingsDataItem
import app.h.k.l.z.android.ui.activities.HomeActivity
import databinding.FragmentProductListComposeBinding
import app.listener.ListViewModel
import app.models.ListItem
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.productlist.ProductListListener
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import app.h.k.l.z.android.R
import androidx.lifecycle.viewModelScope
import config.AppConfig
import di.ServiceLocator
import kotlinx.coroutines.launch
import filter.FilterOption
import utils.PriceFormatter
import utils.ToastHelper
import viewmodel.CouponViewModel
import viewmodel.FilterSortViewModel
import viewmodel.GetFilterListBlock
import viewmodel.ProductDetailViewModel
import viewmodel.ProductListViewModel

/**
 * Implements the list, title bar, list-model and sort callbacks, so it can pass itself as the
 * listener to the compose list view, the title bar, the presenter and the sort dialog.
 */
class ProductListFragment : BaseFragment<
        ProductListViewModel,
        FragmentProductListComposeBinding, FilterPresenter>(),
    ProductListListener,
        TitleBarListener,
        ListViewModel,
        SortListener {
    /**
     * Set from show_product_search_bool both in onViewCreated and on every right-button click; it
     * decides which search mode SearchFragment is opened with.
     */
    var isSearchEnabled = false
    /**
     * Activity-scoped, so filter and sort choices made in other fragments or in the sort dialog
     * reach this fragment's observers.
     */
    val listViewModel: FilterSortViewModel by activityViewModels()
    /**
     * Sort option holder reused by each showSortDialog call; its items are overwritten there.
     */
    private val state = FilterData()
    /**
     * Maps each sort label shown in the dialog to a sort key such as "priceAsc", "date" or
     * "price"; it is rebuilt whenever the dialog opens and read by onSortSelected.
     */
    private var sortMap = HashMap<String, String>()
    /**
     * Products received through setProducts since the last reset; renderContent(true) empties it.
     */
    private val productList = ArrayList<Value>()
    /**
     * Request parameters: stock_status, order, orderby and limit are written here, and the sort
     * observer later overwrites order and orderby before each reload.
     */
    private val extraParams = HashMap<String, Any>()
    private val sharedViewModel: ProductDetailViewModel by activityViewModels()
    /**
     * Activity-scoped model; refreshCart is called after every cart change, and its isCompleted
     * value can trigger a list reload.
     */
    private val navController: CouponViewModel by activityViewModels()

    override fun getViewModelClass(): Class<ProductListViewModel> =
        ProductListViewModel::class.java

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentProductListComposeBinding =
        FragmentProductListComposeBinding.inflate(inflater, container, false)

    override fun setListItems(items: List<ListItem>) {
    }

    override fun getContextPair(): Pair<String, Context> = Pair("", requireContext())

    /**
     * Finds the tapped item in productList by comparing each product id, as a string, with
     * item.id. It takes the first match and opens either a web view of its permalink or
     * ProductDetailFragment.
     */
    override fun openProduct(item: ListItem) {
        val filtered = ArrayList<Value>()

        for (value in productList) {
            if (value.id.toString() == item.id) {
                filtered.add(value)
            }
        }

        // DEFAULT_FLAG is 0, so this is the first matching product; the tapped product must
        // already be in productList.
        val product = filtered[DEFAULT_FLAG]
        // item.id must be non-null and numeric; it becomes the "product_id" argument.
        val productId = item.id?.toInt()!!

        val showWebView = ApiData.instance.getDefaultData(requireContext()).theme?.app_settings?.product_settings?.enable_web_view_interface_bool
        // With no web view setting at all, the product is recorded as recently viewed and its
        // detail screen opens.
        if (showWebView == null) {
            ApiData.instance.addRecentlyViewedProduct(requireContext(), product, "")
            val productDetail = ProductDetailFragment()
            val bundle = Bundle()
            bundle.putInt("product_id", productId)
            productDetail.arguments = bundle
            openFragment(productDetail)
        } else {
            val storedDefaults = ApiData.instance.getDefaultData(requireContext())
            val webViewInterface = storedDefaults.theme?.app_settings?.product_settings?.enable_web_view_interface_bool
            if (webViewInterface != null) {
                // Only a setting of 1 combined with a non-empty permalink opens the web view. For
                // example, 1 with an empty permalink, or a setting of 0, falls back to the detail
                // screen.
                if (webViewInterface == 1 && !product.permalink.isNullOrEmpty()) {
                    val webFrag = CustomWebViewFragment()
                    val bundle = Bundle()
                    bundle.putString("url", product.permalink)

                    webFrag.arguments = bundle
                    openFragment(webFrag)
                } else {
                    // Recently viewed is recorded only on the detail path, not when the web view
                    // opens.
                    ApiData.instance.addRecentlyViewedProduct(requireContext(), product, "")
                    val productDetail = ProductDetailFragment()
                    val bundle = Bundle()
                    bundle.putInt("product_id", productId)
                    productDetail.arguments = bundle
                    openFragment(productDetail)
                }
            }
        }

    }

    /**
     * Applies a quantity change from the list to the stored cart. Quantity 0 removes the entry, an
     * existing entry gets the new quantity, and otherwise a new CartProductItem is built from the
     * product. After that it notifies the cart model and updates the badges.
     */
    override fun updateCartItem(item: ListItem, quantity: Int) {
        val filtered = ArrayList<Value>()

        for (value in productList) {
            if (value.id.toString() == item.id) {
                filtered.add(value)
            }
        }

        val product = filtered[DEFAULT_FLAG]
        val items = ApiData.instance.getCartProducts(requireContext())
        // Stays -1 when no cart entry has this product's id.
        var index = -1
        for (position in items.indices) {
            if (items[position].value?.id == product.id) {
                index = position
                break
            }
        }

        // Zero is checked before index, so a quantity of 0 never creates a new cart item.
        if (quantity == DEFAULT_FLAG) {
            ApiData.instance.removeCartProduct(index, requireContext())
        } else if (index >= DEFAULT_FLAG) {
            ApiData.instance.updateCartQuantity(
                requireContext(),
                product.id,
                quantity.toString()
            )
        } else {
            val cartItem = CartProductItem()
            val defaultData = ApiData.instance.getDefaultData(requireContext())
            val settingsData = ApiData.instance.getSettingsData(requireContext())
            // getPrices returns a pair: the first value becomes the old price and the second the
            // price. Both are formatted with the settings and with the currency symbol passed
            // through Html.fromHtml, so HTML entities become plain characters.
            val price = PriceFormatter.getPrices(product, defaultData)
            cartItem.setName(product.name.toString())
            // Needs settings data to be stored, because settingsData is force-unwrapped here.
            cartItem.setOldPrice(PriceFormatter.formatPrice(price.first, settingsData!!, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()))
            cartItem.setPrice(PriceFormatter.formatPrice(price.second, settingsData, Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()))
            cartItem.setQuantity(quantity.toString())

            // Uses the medium URL of the first image, or an empty string when the product has no
            // images.
            if (product.images?.isNotEmpty() == true) {
                cartItem.setImageUrl(product.images?.get(0)?.medium ?: "")
            } else {
                cartItem.setImageUrl("")
            }

            cartItem.setId(product.id)
            // Items added from this list always start with 0 points.
            cartItem.setPoints(0)
            cartItem.setStockStatus(product.stock_status)
            cartItem.setValue(product)
            cartItem.setOnSale(product.on_sale)
            cartItem.setOriginalProduct(product)
            ApiData.instance.addCartProduct(requireContext(), cartItem)
        }

        // Tells the activity-scoped model that the cart changed, so other observers can react.
        navController.refreshCart()

        // The count is reread after the change. For example, removing the last item gives size 0
        // and hides the title bar badge; the activity's count is only updated when the size is
        // non-zero.
        val cartItems = ApiData.instance.getCartProducts(requireContext())
        val cartSize = cartItems.size

        if (cartSize == 0) {
            binding.titleBarPosts.setCartCount(View.GONE, cartSize.toString())
        } else {
            binding.titleBarPosts.setCartCount(View.VISIBLE, cartSize.toString())
            (activity as HomeActivity).updateCartCount(cartSize.toString())
        }
    }

    /**
     * The presenter gets its API client from ServiceLocator.
     */
    override fun createPresenter(): FilterPresenter =
        FilterPresenter(ServiceLocator.get(apiClient))

    // Never skipped: a second renderContent(true) after a first one passes equal arguments, and
    // it still has to refresh the list.
    @NonSkippableComposable
    @Composable
    fun renderProductList(resetPage: Boolean) {
        // Each flag is true only when its setting equals 1, or "grid" for the view style; if
        // AppConfig.defaultData is missing, all three are false.
        val filterAllow = AppConfig.defaultData?.theme?.app_settings?.product_settings?.show_filter_on_listing_page == 1

        val sortAllow =
            AppConfig.defaultData?.theme?.app_settings?.product_settings?.show_sort_on_listing_page == 1

        val productViewStyle = AppConfig.defaultData?.theme?.app_settings?.product_settings?.product_view_style == "grid"

        // Collects the presenter's paging flow as lazy items for this composition.
        val lazyProducts = presenter.pagingFlow.collectAsLazyPagingItems()

        // refresh() makes paging reload from its first page, which a filter or sort change needs.
        if (resetPage) {
            lazyProducts.refresh()
        }

        // Hands the lazy items and the layout, filter and sort flags to the compose list view.
        binding.amsProductListComposeView.setData(lazyProducts, productViewStyle, filterAllow, sortAllow)

    }

    /**
     * Replaces the content of cvProductList with a new render of the list; a resetPage of true
     * also triggers a paging refresh.
     */
    fun renderContent(resetPage: Boolean) {
        // A reload from page one starts the loaded products afresh.
        if (resetPage) productList.clear()
        binding.cvProductList.setContent {
            renderProductList(resetPage)
        }
    }

    /**
     * Left title bar clicks go to the base class handler.
     */
    override fun onTitleBarLeftClick(leftClick: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(leftClick, this)
    }

    override fun onTitleBarRightClick(rightClick: AMSTitleBar.TitleBarButton) {
        // Reread on every click, so the chosen search mode follows the current setting.
        isSearchEnabled = ApiData.instance.getDefaultData(requireContext()).theme?.app_settings?.product_settings?.show_product_search_bool == 1
        when (rightClick) {
            AMSTitleBar.TitleBarButton.SEARCH -> {
                val searchFragment = SearchFragment()
                val bundle = Bundle()
                bundle.putBoolean("fromSearch", true)
                // Opens product search when it is enabled and post search otherwise; both cases
                // carry "fromSearch".
                if (isSearchEnabled) {
                    bundle.putBoolean("search_product", true)
                } else {
                    bundle.putBoolean("search_post", true)
                }
                searchFragment.arguments = bundle
                openFragment(searchFragment)
            }

            AMSTitleBar.TitleBarButton.CART -> {
                val cartFragment = CartFragment()
                openFragment(cartFragment)
            }

            AMSTitleBar.TitleBarButton.ACCOUNT -> {
                val sharedPreferences = requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                val token = sharedPreferences
                    .getString("admin_token", "")
                // A missing "admin_token" reads as an empty string, so both missing and empty
                // tokens show the login toast; any other token opens LoginFragment.
                if (token.toString().isEmpty()) {
                    ToastHelper.makeText(
                        requireContext(),
                        resources.getString(R.string.please_login)
                    ).show()
                } else {
                    val loginFragment = LoginFragment()
                    openFragment(loginFragment)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Configures the title bar and the presenter, registers the observers, then renders the first
     * page without a refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter gets the default data and this fragment as its listener before any loading
        // starts.
        presenter.defaultData = ApiData.instance.getDefaultData(requireContext())
        presenter.listener = this
        val bundle = arguments

        try {
            if (bundle != null) {
                // Only a present and true "fromBottom" changes the left button, to MENU or NONE
                // depending on isMenuEnabled; otherwise the default left button stays.
                if (bundle.containsKey("fromBottom")) {
                    if (bundle.getBoolean("fromBottom")) {
                        if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                            binding.titleBarPosts.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                        } else {
                            binding.titleBarPosts.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val defaultData = ApiData.instance.getDefaultData(requireContext())

        val rightButtonTypes = ArrayList<AMSTitleBar.TitleBarButton>()

        // Title bar buttons are only configured when product settings are present
        val productSettings = defaultData.theme?.app_settings?.product_settings
        if (productSettings != null) {
            if (productSettings.show_product_search_bool == 1) {
                isSearchEnabled = true
                rightButtonTypes.add(AMSTitleBar.TitleBarButton.SEARCH)
            }

            // The cart button is added only when the login/signup module is enabled and service is
            // neither 4 nor 2.
            val disableLogin = defaultData.theme?.app_settings?.general_settings?.disable_login_signup_module == 1

            if (!disableLogin) {
                if (defaultData.service != 4 && defaultData.service != 2) {
                    rightButtonTypes.add(AMSTitleBar.TitleBarButton.CART)
                }
            }

            binding.titleBarPosts.setRightButton(rightButtonTypes)
        }

        try {
            val settingsData = ApiData.instance.getSettingsData(requireContext())

            if (settingsData != null) {
                // Each setting is looked up by id; only the first match counts, and only the value
                // "yes" turns it on.
                val reviewRatingArrayList = ArrayList<SettingsDataItem>()

                for (item in settingsData) {
                    if (item.id == "woocommerce_enable_review_rating") {
                        reviewRatingArrayList.add(item)
                    }
                }

                val outOfStockArrayList = ArrayList<SettingsDataItem>()

                for (item in settingsData) {
                    if (item.id == "woocommerce_hide_out_of_stock_items") {
                        outOfStockArrayList.add(item)
                    }
                }

                // For example, woocommerce_hide_out_of_stock_items set to "yes" adds
                // stock_status=instock to the request parameters.
                if (outOfStockArrayList.isNotEmpty() && outOfStockArrayList[0].value == "yes") {
                    extraParams["stock_status"] = "instock"
                }

                if (reviewRatingArrayList.isNotEmpty() && reviewRatingArrayList[0].value == "yes") {
                    presenter.isReviewEnabled = true
                }
            }

            binding.titleBarPosts.setTitleBarListener(this)

            presenter.baseUrl =
                bundle?.getString("product_url").toString()
            // The query starts equal to baseUrl; the filter observer later rebuilds it from
            // baseUrl.
            presenter.query =
                bundle?.getString("product_url").toString()

            binding.titleBarPosts.setTitleBarHeading(bundle?.getString("productListTitle").toString())
            // Loads the filter groups from "filter_url" in the presenter's scope; the result
            // arrives through filterListResult, which is observed below.
            presenter.viewModelScope.launch { GetFilterListBlock(presenter, bundle?.getString("filter_url").toString())() }

            // getSortOrder gives the default (orderby, order) from the settings. A bundle "order"
            // overrides the order, which is always written, while orderby is written only when the
            // bundle has "order_by".
            val defaultOrder = PriceFormatter.getSortOrder(ApiData.instance.getSettingsData(requireContext()))
            var orderBy = defaultOrder.first
            val order = bundle?.getString("order") ?: defaultOrder.second
            extraParams["order"] = order
            val hasOrderBy = bundle?.containsKey("order_by")
            if (hasOrderBy!!) {
                orderBy = bundle?.getString("order_by") ?: orderBy
                extraParams["orderby"] = orderBy
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The page size is set after the try block, so it is present even if that block failed
        // partway.
        extraParams["limit"] = 20
        presenter.filters = extraParams

        // On success, the raw groups are appended to filterResponses, and the converted options
        // are appended to the original list and posted as the current attributes; failures are
        // ignored.
        presenter.filterListResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Result.Success -> {
                    listViewModel.filterResponses.addAll(result.value)
                    // buildFilterItems runs twice, so the original list and the posted attributes
                    // hold separate option objects.
                    listViewModel.getOriginalList().addAll(result.value.buildFilterItems())
                    listViewModel.attributesLiveData.value = result.value.buildFilterItems()
                }

                is Result.Failure -> {
                }
            }
        }

        // An empty query in result.first restores the unfiltered baseUrl; otherwise the query is
        // appended to baseUrl, never to the current query, so filters do not stack across
        // changes.
        listViewModel.filterUrlLiveData.observe(viewLifecycleOwner) { result ->
            if (result.first == "") {
                presenter.query = presenter.baseUrl
            } else {
                presenter.query = presenter.baseUrl + result.first
            }

            // Reloads from page one with the new query, then posts result.second as the current
            // attributes.
            renderContent(true)

            listViewModel.attributesLiveData.value = result.second
        }

        // Here first is the order and second the orderby. For example, choosing price low to high
        // posts ("asc", "price", true), which writes order=asc and orderby=price.
        listViewModel.getSortList().observe(viewLifecycleOwner) { result ->
            extraParams.put("order", result.first)
            extraParams.put("orderby", result.second)
            renderContent(true)
        }

        binding.amsProductListComposeView.setListener(this)
        // The first render neither clears productList nor refreshes paging.
        renderContent(false)

        presenter.downloadResult.observe(viewLifecycleOwner) {
        }

        // Reloads only when the model reports completion and PriceFormatter.pendingRefresh is set;
        // clearing the flag afterwards stops later completions from reloading until it is set
        // again.
        navController.isCompleted.observe(viewLifecycleOwner) { isExist ->
            if (isExist && PriceFormatter.pendingRefresh) {
                // The inner compose content is cleared before the list is redrawn.
                binding.amsProductListComposeView.composeView?.setContent { }
                renderContent(true)
                PriceFormatter.pendingRefresh = false
            }
        }


    }

    /**
     * A null list adds nothing.
     */
    override fun setProducts(products: List<Value>?) {
        productList.addAll(products ?: arrayListOf())
    }

    /**
     * The progress bar is hidden on every call; the empty view appears only when emptiness is
     * reported and nothing has been loaded since the last reset.
     */
    override fun setEmptyState(isEmpty: Boolean) {
        binding.progressBar.visibility = View.GONE
        if (isEmpty) {
            if (productList.isEmpty()) {
                binding.cvProductList.setContent {
                    binding.amsProductListComposeView.composeView?.setContent {}
                    binding.amsProductListComposeView.EmptyListView()
                }
            }
        }
    }

    /**
     * Builds sort options from the labels of the woocommerce_default_catalog_orderby setting,
     * marks the currently applied sort, fills sortMap, and shows FilterSortDialog with this
     * fragment as its listener.
     */
    override fun showSortDialog() {
        val data = ApiData.instance.getSettingsData(requireContext())
        var orderValue = ""
        var sortValue = ""
        sortMap = HashMap()

        // Keeps the currently applied sort so the dialog can mark it as selected
        listViewModel.getSortList().observe(viewLifecycleOwner) {
            // The names are swapped compared with the sort pair: orderValue receives the orderby
            // name and sortValue receives the direction.
            orderValue = it.second
            sortValue = it.first
        }

        val sortList = arrayListOf<SortOption>()

        // Only the first setting with this id is used, because the loop breaks after it.
        for (i in data!!.indices) {
            if (data[i].id == "woocommerce_default_catalog_orderby") {

                if (!data[i].options.price.isNullOrEmpty()) {
                    // Each label gets a fixed index from 0 to 5 and is marked selected when it
                    // matches the current sort. For example, ("asc", "price") marks the price
                    // label, and ("desc", "price") marks the price_desc label.
                    val selected = orderValue.isNotEmpty() && (orderValue == "price" && sortValue == "asc")
                    sortList.add(SortOption(data[i].options.price!!, 0, selected))
                    // The ascending price label maps to "priceAsc", while the price_desc label
                    // maps to plain "price", which onSortSelected sorts descending.
                    sortMap[data[i].options.price!!] = "priceAsc"
                }

                if (!data[i].options.date.isNullOrEmpty()) {
                    val selected = orderValue.isNotEmpty() && (orderValue == "date")
                    sortList.add(SortOption(data[i].options.date, 1, selected))
                    sortMap[data[i].options.date!!] = "date"
                }

                if (!data[i].options.rating.isNullOrEmpty()) {
                    val selected = orderValue.isNotEmpty() && (orderValue == "rating")
                    sortList.add(SortOption(data[i].options.rating, 2, selected))
                    sortMap[data[i].options.rating!!] = "rating"
                }

                if (!data[i].options.popularity.isNullOrEmpty()) {
                    val selected = orderValue.isNotEmpty() && (orderValue == "popularity")
                    sortList.add(SortOption(data[i].options.popularity, 3, selected))
                    sortMap[data[i].options.popularity!!] = "popularity"
                }

                if (!data[i].options.menu_order.isNullOrEmpty()) {
                    val selected = orderValue.isNotEmpty() && (orderValue == "menu_order")
                    sortList.add(SortOption(data[i].options.menu_order, 4, selected))
                    sortMap[data[i].options.menu_order!!] = "menu_order"
                }

                if (!data[i].options.price_desc.isNullOrEmpty()) {
                    val selected = orderValue.isNotEmpty() && (orderValue == "price" && sortValue == "desc")
                    sortList.add(SortOption(data[i].options.price_desc, 5, selected))
                    sortMap[data[i].options.price_desc!!] = "price"
                }
                break
            }
        }

        val sortItems = sortList.toList()
        state.items = sortItems

        val bottomSheetDialogFragment = FilterSortDialog()
        bottomSheetDialogFragment.options = state

        // When settings give no sort labels, a fixed fallback list is shown instead, with indices
        // 0 to 3. Its labels go into sortMap too, so onSortSelected finds their sort keys.
        if (state.items.isNullOrEmpty()) {
            bottomSheetDialogFragment.options = FilterData()
            val list = arrayListOf<SortOption>()
            list.add(SortOption("Latest", 0, false))
            list.add(SortOption("Latest", 1, false))
            list.add(SortOption("Price low to high", 2, false))
            list.add(SortOption("Price high to low", 3, false))
            bottomSheetDialogFragment.options?.items = list.toList()
            sortMap["Latest"] = "date"
            sortMap["Price low to high"] = "priceAsc"
            sortMap["Price high to low"] = "price"
        }

        // The dialog's own map goes from each shown label to its SortOption.
        if (!bottomSheetDialogFragment.options?.items.isNullOrEmpty()) {
            for (i in bottomSheetDialogFragment.options?.items!!) {
                bottomSheetDialogFragment.sortMap[i.label] = i
            }
        }

        bottomSheetDialogFragment.listener = this
        // Because this fragment is the listener, the chosen label comes back through
        // onSortSelected.
        bottomSheetDialogFragment.show(requireActivity().supportFragmentManager, bottomSheetDialogFragment.tag)
    }

    override fun openFilterScreen() {
        val fragment = ProductFilterFragment()

        openFragment(fragment)
    }

    /**
     * Turns a label into a sort pair through sortMap: "priceAsc" becomes price with asc, and any
     * other key becomes that key with desc. For example, "rating" posts ("desc", "rating", true),
     * and the sort observer then writes the parameters and reloads.
     */
    override fun onSortSelected(item: String) {
        val value = sortMap[item].toString()

        var sortValue = value
        var orderValue = "desc"
        if (value == "priceAsc") {
            sortValue = "price"
            orderValue = "asc"
        }
        listViewModel.setSortList(Triple(orderValue, sortValue, true))
    }

    /**
     * Converts each filter group into a FilterOption with its id and label, with one child per
     * value whose id is the term_id as a string. An exception stops the conversion and returns the
     * groups built so far.
     */
    private fun List<FilterResponse>.buildFilterItems(): ArrayList<FilterOption> {
        val options = ArrayList<FilterOption>()

        try {
            for (filterResponse in this) {
                val filterOption = FilterOption()
                filterOption.id = filterResponse.id
                filterOption.label = filterResponse.label
                val innerItems = ArrayList<FilterOption>()

                for (item in filterResponse.values) {
                    val innerItem = FilterOption()
                    innerItem.label = item.label
                    innerItem.id = item.term_id.toString()

                    innerItems.add(innerItem)
                }

                filterOption.options = innerItems

                options.add(filterOption)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return options
    }

    companion object {
        /**
         * Used both as the index of the first matching product and as the quantity that removes a
         * cart item.
         */
        const val DEFAULT_FLAG = 0
    }
}
