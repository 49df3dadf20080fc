/*
 * Shows a tree of product categories in a custom list view, taken either from a network load
 * through the presenter or from a child list that ApiData.getCategoryChildList supplies.
 * onViewCreated sets up ads, the title bar buttons and the category source. It also registers an
 * observer that turns ProductCategoryResponse items into CategoryChild trees, and keeps the cart
 * badge in step with the activity-scoped ProductDetailViewModel. Tapping a category opens
 * ProductListFragment with URLs built from AppConfig defaults. Tapping one with children saves
 * them as JSON in shared preferences and opens a new instance of this fragment with
 * IS_CATEGORY_CHILD_LIST set, so that instance shows the stored list instead of loading. Both
 * paths rebuild the shared categoryItems field whole.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.api.Result
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.defaultData.ProductCategoryPageAd
import app.h.k.l.z.android.network.models.productCategory.Children
import app.h.k.l.z.android.network.models.productCategory.ProductCategoryResponse
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import com.appmysite.baselibrary.custompages.AMSCustomCategoryListView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import config.AppConfig
import app.data.ProductCategoryRepository
import databinding.ProductCategoryBinding
import kotlinx.coroutines.launch
import pagelist.CategoryChild
import pagelist.CategoryListener
import di.ServiceLocator
import utils.AdLoader
import utils.PriceFormatter
import viewmodel.ProductCategoryViewModel
import viewmodel.ProductDetailViewModel

class ProductCategoryFragment : BaseFragment<ProductCategoryViewModel, ProductCategoryBinding, ProductCategoryRepository>(), CategoryListener {

    /**
     * Scoped to the activity, so its added LiveData is shared with other fragments of the same
     * activity; here it is used only to refresh the cart badge.
     */
    private val viewModel: ProductDetailViewModel by activityViewModels()

    /**
     * Top-level list handed to the list view; both the network observer and showCategories clear
     * it and refill it before passing it on.
     */
    val categoryItems = ArrayList<CategoryChild>()

    override fun getViewModelClass(): Class<ProductCategoryViewModel> = ProductCategoryViewModel::class.java

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProductCategoryBinding {
        // Binds the layout by hand and reports the first view that is missing
        val view = inflater.inflate(R.layout.fragment_product_category, container, false)
        // missingId is moved forward as each check passes, so the error names the list view if
        // that is absent, or the progress bar if only that one is absent.
        var missingId = R.id.custAllPagesView
        val categoryListView =
            ViewBindings.findChildViewById(view, R.id.custAllPagesView) as AMSCustomCategoryListView?
        if (categoryListView != null) {
            missingId = R.id.progressBar
            if (ViewBindings.findChildViewById(view, R.id.progressBar) as ProgressBar? != null) {
                // The progress bar is only checked for presence; the binding keeps just the root
                // FrameLayout and the list view.
                return ProductCategoryBinding(view as FrameLayout, categoryListView)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun createPresenter(): ProductCategoryRepository {
        // The repository gets its service from ServiceLocator, looked up by the apiClient value.
        return ProductCategoryRepository(ServiceLocator.get(apiClient))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Creates the shared ApiData instance if none exists yet, before the first ApiData getter;
        // the same check is repeated before each later group of ApiData calls.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val themeDefaultData: DefaultData = ApiData.getDefaultData(requireContext())
        // Fails early when the fragment is not attached
        requireActivity()

        // AdLoader runs only when implementation_version is set and is not "1": "2" loads ads for
        // the "product_cat" page into the top and bottom ad views, while null, empty or "1" takes
        // the branch further down instead.
        if (!themeDefaultData?.theme?.app_monetization?.implementation_version.isNullOrEmpty() &&
            themeDefaultData?.theme?.app_monetization?.implementation_version != "1"
        ) {
            val adLoader: AdLoader = AdLoader(requireActivity())
            adLoader.loadAds(
                requireActivity(),
                themeDefaultData,
                "product_cat",
                binding.categoryListView.getTopAdView(),
                binding.categoryListView.getBottomAdView()
            )
        }
        val bundle = arguments
        if (bundle != null) {
            try {
                // fromBottom true gives MENU when the HomeActivity menu is enabled and NONE
                // otherwise, false gives BACK, and a missing key leaves the left button as it is.
                // Any exception, such as the host not being a HomeActivity, is printed and setup
                // goes on.
                if (bundle.containsKey("fromBottom")) {
                    val fromBottom = bundle.getBoolean("fromBottom")
                    if (fromBottom) {
                        if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                            binding.categoryListView.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                        } else {
                            binding.categoryListView.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                        }
                    } else {
                        binding.categoryListView.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The fragment is the list view's listener, so the CategoryListener methods below receive
        // the clicks.
        binding.categoryListView.setPageListener(this)

        try {
            val bundle = arguments
            // A missing title reads as null, and toString turns that into the text "null".
            binding.categoryListView.setTitleHeading(bundle?.getString("category_title").toString())
            // With no arguments the !! throws; the catch below prints it and no categories are
            // shown. With the flag set, the stored child list is shown at once; otherwise
            // category_url is loaded in the presenter's viewModelScope, which is not tied to this
            // view's lifecycle.
            if (bundle?.containsKey(IS_CATEGORY_CHILD_LIST)!! && bundle.getBoolean(IS_CATEGORY_CHILD_LIST)
            ) {
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                showCategories(ApiData.getCategoryChildList(requireContext()))
            } else {
                val categoryViewModel = presenter
                val categoryUrl = bundle.getString("category_url").toString()
                categoryViewModel.viewModelScope.launch {
                    categoryViewModel.loadCategories(categoryUrl)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        binding.categoryListView.setRightButton(AMSTitleBar.TitleBarButton.CART)

        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed; a
        // Failure is ignored and the list keeps its previous items.
        presenter.categories.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Result.Success -> {
                    // categoryItems is a fragment field: it is emptied first, so a result delivered
                    // again (the view made anew on coming back) does not list the categories twice.
                    categoryItems.clear()
                    // The cast is unchecked; every element is read as ProductCategoryResponse.
                    val itemList = result.value as List<ProductCategoryResponse>
                    for (i in 0 until itemList.size) {
                        val item: ProductCategoryResponse = itemList[i]
                        val category = CategoryChild()
                        // Category names can contain HTML entities. FROM_HTML_MODE_LEGACY decodes
                        // them, so "A &amp; B" becomes "A & B".
                        category.title = Html.fromHtml(item.name.toString(), Html.FROM_HTML_MODE_LEGACY).toString()
                        category.id = item.term_id.toString()
                        category.parent = item.parent.toString()
                        // Each response item must carry a non-null children list; an empty list
                        // gives a leaf, and convertChildren recurses through deeper levels.
                        category.children = convertChildren(item.children!!)
                        categoryItems.add(category)
                    }
                    binding.categoryListView.setCategoryItems(categoryItems)
                }
                is Result.Failure -> {}
            }
        }
        requireActivity()
        if (themeDefaultData?.theme?.app_monetization?.implementation_version.isNullOrEmpty() ||
            themeDefaultData?.theme?.app_monetization?.implementation_version == "1"
        ) {
            try {
                // All five checks must pass: a non-null, non-zero toggle, a non-null, non-empty ad
                // list and a non-empty ad_unit_id on the first ad; only that first ad is read.
                if (themeDefaultData?.theme?.app_monetization?.android?.product_categories_page_toggle != null &&
                    themeDefaultData?.theme?.app_monetization?.android?.product_categories_page_toggle != 0 &&
                    themeDefaultData?.theme?.app_monetization?.android?.product_categories_page_ads != null &&
                    themeDefaultData?.theme?.app_monetization?.android?.product_categories_page_ads?.size!! > 0 &&
                    !themeDefaultData?.theme?.app_monetization?.android?.product_categories_page_ads?.get(0)?.ad_unit_id.isNullOrEmpty()
                ) {
                    val themeDefaultDataArrayList: List<ProductCategoryPageAd> =
                        themeDefaultData?.theme?.app_monetization?.android?.product_categories_page_ads!!
                    val category_cms_screen_Ad = themeDefaultDataArrayList[0]
                    val viewTop = binding.categoryListView.getTopAdView()
                    val viewBottom = binding.categoryListView.getBottomAdView()
                    // Only the ad's values are read here; no ad view is created
                    requireActivity()
                    category_cms_screen_Ad.ad_unit_id
                    category_cms_screen_Ad.ad_position
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // An empty cart hides the badge; otherwise it is shown with the count, e.g. 3 products
        // give a visible "3". In both cases the count string goes to HomeActivity.updateCartCount.
        val cartProducts = ApiData.getCartProducts(requireContext())
        if (cartProducts.size == 0) {
            binding.categoryListView.setCartBadge(View.GONE, "" + cartProducts.size)
            (activity as HomeActivity).updateCartCount(
                "" + cartProducts.size
            )
        } else {
            binding.categoryListView.setCartBadge(View.VISIBLE, "" + cartProducts.size)
            (activity as HomeActivity).updateCartCount(
                "" + cartProducts.size
            )
        }

        // Each true value re-reads the cart and repeats the badge logic above; false values change
        // nothing.
        viewModel.added.observe(viewLifecycleOwner) { added ->
            if (added) {
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                val cartProducts = ApiData.getCartProducts(requireContext())
                if (cartProducts.size == 0) {
                    binding.categoryListView.setCartBadge(View.GONE, "" + cartProducts.size)
                    (activity as HomeActivity).updateCartCount(
                        "" + cartProducts.size
                    )
                } else {
                    binding.categoryListView.setCartBadge(View.VISIBLE, "" + cartProducts.size)
                    (activity as HomeActivity).updateCartCount(
                        "" + cartProducts.size
                    )
                }
            }
        }
    }

    /**
     * Only the cart button is handled; it opens CartFragment through the base class's
     * openFragment.
     */
    override fun onTitleBarRightClick(button: AMSTitleBar.TitleBarButton) {
        when (button) {
            AMSTitleBar.TitleBarButton.CART -> {
                openFragment(CartFragment())
            }
            else -> {}
        }
    }

    /**
     * A null title becomes "" before HTML decoding; children are copied through copyItemTree, so
     * the list view never holds the caller's objects.
     */
    fun showCategories(categoryChildren: List<CategoryChild>) {
        categoryItems.clear()
        for (item: CategoryChild in categoryChildren) {
            val category = CategoryChild()
            category.title = Html.fromHtml(item.title ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
            category.id = item.id.toString()
            category.parent = item.parent.toString()
            category.children = copyItemTree(item.children!!)
            categoryItems.add(category)
        }
        binding.categoryListView.setCategoryItems(categoryItems)
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    override fun onCategoryClick(category: CategoryChild) {
        val productListFragment: ProductListFragment = ProductListFragment()
        val bundle = Bundle()
        // If defaultData or an api entry is null, the built URLs begin with the text "null".
        val defaultData = AppConfig.defaultData
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // The pair's first value goes to "order_by" and its second to "order".
        val keyValueTuple: Pair<String?, String?> =
            PriceFormatter.getSortOrder(ApiData.getSettingsData(requireContext()))
        bundle.putString(
            "productListTitle",
            category.title
        )
        // For an apiUrl U, id 15 and title Shoes this gives "U?category=15&category_title=Shoes";
        // the filter URL below gives "…?category=15".
        bundle.putString(
            "product_url", (defaultData?.api_version_info?.api_ams_wc_get_search_products?.apiUrl + "?category=" + category.id
                    + "&category_title=" + category.title)
        )
        bundle.putString(
            "filter_url", (defaultData?.api_version_info?.api_ams_wc_get_product_attributes_and_terms?.apiUrl + "?category="
                    + category.id)
        )
        bundle.putString("order", keyValueTuple.second)
        bundle.putString("order_by", keyValueTuple.first)
        bundle.putBoolean("is_sticky", true)
        productListFragment.setArguments(bundle)

        openFragment(productListFragment)

    }

    override fun onCategoryChildrenClick(category: CategoryChild) {
        // A category with a null or empty children list does nothing on this click.
        if (!category.children.isNullOrEmpty()) {

            if(ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            val categoryChildList: List<CategoryChild> = category.children as List<CategoryChild>
            val gson = Gson()
            val json = gson.toJson(categoryChildList)
            val prefs =
                requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the list is stored before the new fragment is opened.
            editor.putString(CATEGORY_CHILD_LIST, json)
            editor.apply()

            val categoryFragment = ProductCategoryFragment()
            val bundle = Bundle()
            bundle.putString(
                "category_url", AppConfig.defaultData?.api_version_info?.api_ams_wc_get_all_categories?.apiUrl + "?category="
            )
            bundle.putString("category_title", category.title)
            // The flag makes the new instance take the stored-list branch in onViewCreated; the
            // category_url put above is not read on that branch.
            bundle.putBoolean(IS_CATEGORY_CHILD_LIST, true)
            categoryFragment.setArguments(bundle)

            openFragment(categoryFragment)
        }
    }

    companion object {
        /**
         * Argument key that selects the stored child list over a network load.
         */
        private const val IS_CATEGORY_CHILD_LIST = "is_category_child_list"
        /**
         * Preference key under which onCategoryChildrenClick stores the child list as JSON.
         */
        private const val CATEGORY_CHILD_LIST = "category_child_list"

        /**
         * Recursion goes one level per tree depth and an empty list returns an empty one. Every
         * node must have non-null children, or the !! throws.
         */
        fun convertChildren(children: List<Children>): ArrayList<CategoryChild> {
            val categoryItems: ArrayList<CategoryChild> = ArrayList()
            for (i in children.indices) {
                val item = children[i]
                val category = CategoryChild()
                category.title = Html.fromHtml(item.name.toString(), Html.FROM_HTML_MODE_LEGACY).toString()
                category.id = item.term_id.toString()
                category.parent = item.parent.toString()
                category.children = convertChildren(item.children!!)
                categoryItems.add(category)
            }
            return categoryItems
        }

        /**
         * Builds fresh CategoryChild objects at every level and decodes each title again, so "A
         * &amp;amp; B" turns into "A &amp; B" on one pass and "A & B" on the next. A title that is
         * already decoded, such as "A & B", stays the same.
         */
        fun copyItemTree(itemTree: List<CategoryChild>): ArrayList<CategoryChild> {
            val categoryItems: ArrayList<CategoryChild> = ArrayList()
            for (i in itemTree.indices) {
                val item = itemTree[i]
                val category = CategoryChild()
                category.title = Html.fromHtml(item.title.toString(), Html.FROM_HTML_MODE_LEGACY).toString()
                category.id = item.id.toString()
                category.parent = item.parent.toString()
                category.children = copyItemTree(item.children!!)
                categoryItems.add(category)
            }
            return categoryItems
        }
    }
}
