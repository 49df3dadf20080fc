/*
 * Shows a list of CMS pages in a titled page-list view with ads, and opens a tapped page in a web
 * view or a detail screen. onViewCreated reads the cached default settings, then sets up ads and
 * the title bar. It then takes one of two paths: with the "open_more_pages" argument it builds the
 * list from JSON saved in shared preferences; otherwise it feeds the view model's paging flow to
 * the Compose view and then calls loadPages to set the query. Either path fills pages, which
 * onPositionItemChanged searches by id to decide what to open. The progress bar is hidden when
 * results are empty, when there is no connection, or on each paging emission.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.viewbinding.ViewBindings
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.defaultData.PageListAd
import app.h.k.l.z.android.network.models.pagesData.PagesData
import app.h.k.l.z.android.network.models.pagesData.PagesDataItem
import app.h.k.l.z.android.network.models.pagesData.Title
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import databinding.PageListBinding
import di.ServiceLocator
import app.listeners.PagesListener as PagesLoadListener
import listeners.PagesListener
import pagelist.CategoryChild
import pagelist.PageListComposable
import com.appmysite.baselibrary.titlebar.TitleBarListener
import app.data.PageListRepository
import utils.AdLoader
import utils.PriceFormatter
import viewmodel.PagesViewModel
import com.appmysite.baselibrary.custompages.AMSPageListComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap

class PageListFragment : BaseFragment<PagesViewModel, PageListBinding, PageListRepository>(), TitleBarListener,
    PagesListener, PagesLoadListener {

    /**
     * Search text from the arguments. When it is not empty, loadPages sends it as the "search"
     * filter.
     */
    var searchValue = ""
    /**
     * This is assigned in onViewCreated. loadPages and onPositionItemChanged read it, so they must
     * run after that.
     */
    lateinit var defaultData: DefaultData
    lateinit var adTopView: LinearLayout
    lateinit var adBottomView: LinearLayout
    /**
     * Every page seen so far, filled from the saved JSON or through onPagesLoaded. Entries are
     * only ever appended, and a tap uses the first entry with a matching id.
     */
    val pages = ArrayList<PagesDataItem>()
    /**
     * An alias for the base class's presenter, read again on each access.
     */
    val viewModel get() = presenter

    /**
     * Runs when a load yields no pages; only the spinner is hidden here.
     */
    override fun onEmpty() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Loaded batches are appended, so taps on items from later batches can still be matched to
     * their links.
     */
    override fun onPagesLoaded(pageData: PagesData) {
        pages.addAll(pageData)
    }

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    /**
     * Inflates the layout by hand and checks each required child in order. Because id always holds
     * the last lookup, the exception names the first view that is missing, for example
     * progress_bar when only that view is absent.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): PageListBinding {
        val rootView = inflater.inflate(R.layout.fragment_page_list_compose, container, false)
        var id = R.id.ams_page_list_view
        val amsPageListView = ViewBindings.findChildViewById<AMSPageListComposeView>(rootView, id)
        if (amsPageListView != null) {
            id = R.id.custAllPageView
            val custAllPageView = ViewBindings.findChildViewById<ComposeView>(rootView, id)
            if (custAllPageView != null) {
                id = R.id.progress_bar
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(rootView, id)
                if (progressBar != null) {
                    return PageListBinding(
                        rootView as ConstraintLayout,
                        amsPageListView,
                        custAllPageView,
                        progressBar
                    )
                }
            }
        }
        // Reached only when a lookup returned null, so id is the id of that missing view.
        val resourceName = rootView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun createPresenter(): PageListRepository {
        return PageListRepository(
            ServiceLocator.get(apiClient)
        )
    }

    override fun getViewModelClass(): Class<PagesViewModel> {
        return PagesViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Creates the shared ApiData instance if none exists yet, before getDefaultData reads from
        // it.
        if (ApiData.getInstance() == null) {
            ApiData.instance = ApiData()
        }
        defaultData = ApiData.getDefaultData(requireContext())
        adTopView = binding.amsPageListView.topAdView
        adBottomView = binding.amsPageListView.bottomAdView
        requireActivity()

        // True when implementation_version is missing, empty or "1". Any other value, such as "2",
        // sends ad loading to AdLoader with the "page_list" placement instead.
        val isGoogle =
            defaultData.theme?.app_monetization?.implementation_version.isNullOrEmpty() || defaultData.theme?.app_monetization?.implementation_version.equals(
                "1"
            )

        if (!isGoogle) {
            AdLoader(requireActivity()).loadAds(
                requireActivity(),
                defaultData,
                "page_list",
                adTopView,
                adBottomView
            )
        } else {
            // Only a toggle value of 1 enables this branch. A missing toggle skips it.
            // So does an empty ad list, which has no first entry.
            if (!defaultData.theme?.app_monetization?.android?.page_lists_ads.isNullOrEmpty())
                if (defaultData.theme?.app_monetization?.android?.page_lists_toggle != null) {
                    if (defaultData.theme?.app_monetization?.android?.page_lists_toggle!!
                            .toInt() == 1
                    ) {
                        val adsItem: PageListAd? =
                            defaultData.theme?.app_monetization?.android?.page_lists_ads?.get(0)
                        if (adsItem != null) {
                            // The placement values are only read; no banner is requested here
                            val topAdView = binding.amsPageListView.topAdView
                            val bottomAdView = binding.amsPageListView.bottomAdView
                            requireActivity()
                            adsItem.ad_unit_id
                            adsItem.ad_position
                        }
                    }
                }
        }
        // arguments can be null, and searchValue falls back to "" in that case.
        val bundle = arguments
        searchValue = bundle?.getString("searchValue","") ?: ""
        // With no arguments, bundle!! below throws. The catch then skips the rest of the title
        // setup, so the heading stays "Pages".
        try {
            binding.amsPageListView.setTitleHeading("Pages")


            // Only screens opened from the bottom bar get a left button, either MENU or NONE
            // depending on HomeActivity.
            if (bundle!!.getBoolean("fromBottom")) {
                if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                    binding.amsPageListView.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                } else {
                    binding.amsPageListView.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                }
            }
            try {
                // A "postTitle" argument replaces the default heading; a null value keeps "Pages".
                if (bundle.containsKey("postTitle")) {
                    bundle.getString("postTitle")
                        ?.let { binding.amsPageListView.setTitleHeading(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Taps on list rows come back to onPositionItemChanged.
        binding.amsPageListView.setPageListener(this)

        // Because of the == true comparison, null arguments fall through to the paging path.
        if (bundle?.getBoolean("open_more_pages") == true) {
            if (ApiData.getInstance() == null) {
                ApiData.instance = ApiData()
            }
            val shared: SharedPreferences =
                requireContext().getSharedPreferences(
                    "CMS_SHARED_PREFERENCES",
                    Context.MODE_PRIVATE
                )
            // A missing key yields "", which leaves pageValue empty, so no list is set.
            val pagesStr: String = shared.getString("more_pages", "").toString()
            val gson = Gson()
            var pageValue = arrayListOf<Value>()
            if (pagesStr.isNotEmpty()) {
                // The TypeToken keeps the ArrayList<Value> element type at runtime, so Gson builds
                // Value objects.
                pageValue = gson.fromJson(pagesStr, object : TypeToken<ArrayList<Value>>() {}.type)
            }
            if (pageValue.isNotEmpty()) {
                val categoryList = ArrayList<CategoryChild>()
                // Each saved Value goes both to the displayed list and to pages with the same id,
                // so a tap can be matched back. For example, id 42 with parent 7 becomes a
                // CategoryChild with id "42" and parentId "7", and a PagesDataItem with id 42.
                for (valueItem in pageValue) {
                    val categoryChild = CategoryChild()
                    categoryChild.title = (valueItem.title.rendered)
                    categoryChild.id = (valueItem.id.toString())
                    categoryChild.parentId = (valueItem.parent.toString())
                    categoryList.add(categoryChild)
                    pages.add(
                        PagesDataItem(
                            id = valueItem.id,
                            link = valueItem.link,
                            parent = valueItem.parent,
                            title = Title(rendered = valueItem.title.rendered) // Wrapping with Title
                        )
                    )
                }

                binding.amsPageListView.setPagesList(categoryList)
            }
        } else{
            // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
            viewModel.pagesData.observe(viewLifecycleOwner, PagesObserver(this))

            // Collects the paging flow inside Compose and hands the items to amsPageListView to
            // render.
            binding.custAllPageView.setContent {

                val lazyPagingItems = viewModel.pagingFlow.collectAsLazyPagingItems()
                binding.amsPageListView.setPagingItems(lazyPagingItems)

            }
            // Runs after setContent so that the query and filters are set on the view model.
            loadPages()
        }
    }

    /**
     * Repeats the paging wiring that onViewCreated uses when "open_more_pages" is not set.
     */
    override fun setupComposeContent() {
        binding.custAllPageView.setContent {

            val lazyPagingItems = viewModel.pagingFlow.collectAsLazyPagingItems()
            binding.amsPageListView.setPagingItems(lazyPagingItems)

        }
        loadPages()

    }

    override fun setupPageListView() {
        val pageListView = binding.amsPageListView
        // Throws if the page list view has no compose view yet.
        val composeView = pageListView.composeView!!
        composeView.setContent {
            PageListComposable(pageListView)
        }
    }

    /**
     * Checks the connection first. When offline it shows the no-internet state and returns,
     * leaving the query and filters unchanged.
     */
    fun loadPages() {
        if(!PriceFormatter.isOnline(requireContext())){
            binding.progressBar.visibility = View.GONE
            binding.amsPageListView.showNoInternet()
            return
        }

        viewModel.listener = this

        // Throws if the default data has no pages API URL.
        viewModel.query = defaultData.api_version_info?.api_ams_wc_get_pages?.apiUrl!!
        // A new filter map is built on every call, so a search from an earlier call does not carry
        // over.
        viewModel.filters = HashMap<String, Any>().apply {
            if (searchValue.isNotEmpty()) {
                put("search", searchValue)
            }
        }
        // The collected values are only used to hide the spinner on each emission. The job runs in
        // the fragment's lifecycleScope, not the view's.
        lifecycleScope.launch {
            viewModel.pagingFlow.collectLatest {
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    override fun hideLoading() {
        binding.progressBar.visibility = View.GONE
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        (requireActivity() as HomeActivity).handleLeftButtonClick(option, this)
    }

    /**
     * Enabled from the start. Inside HomeActivity it removes this fragment through the activity;
     * under any other host it pops the back stack.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            try {
                if (requireActivity() is HomeActivity) {
                    (requireActivity() as HomeActivity).removeFragment(this@PageListFragment)
                } else {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as owner removes the callback when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, onBackPressedCallback)
    }

    override fun onPositionItemChanged(item: CategoryChild) {
        val currentItemID = item.id
        val matchingPages = ArrayList<PagesDataItem>()
        for (pageItem in pages) {
            // item.id!!.toInt() throws on a null or non-numeric id. A tap with no matching page
            // does nothing.
            if (pageItem.id == item.id!!.toInt()) {
                matchingPages.add(pageItem)
            }
        }
        if (matchingPages.isNotEmpty()) {
            val fragment: Fragment
            val bundle = Bundle()
            // A setting of 1 opens the link in a CustomWebViewFragment, and any other value opens
            // PostDetailFragment. A missing setting throws at !!.
            if (defaultData.theme?.app_settings?.cms_settings?.enable_web_view_interface_bool?.toInt()!! == 1
            ) {
                // The web view receives the page link, while the detail screen receives the tapped
                // id and the first match's title.
                fragment = CustomWebViewFragment()
                bundle.putString("url", matchingPages[0].link)
            } else {
                fragment = PostDetailFragment()
                bundle.putString("pageId", currentItemID)
                bundle.putString("pageTitle", matchingPages[0].title?.rendered)
            }
            fragment.arguments = bundle
            (requireActivity() as HomeActivity).addFragment(fragment, true)
        }
    }
}
