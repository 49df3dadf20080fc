/*
 * Shows a paged list of posts for one content type, either as a single column or as a two-column
 * grid, with a search button in the title bar. onViewCreated reads the default config from the
 * ApiData singleton and the fragment arguments, then picks the view style from shared preferences,
 * seeding it from config the first time. It then calls setupViews, which builds the adapter, gives
 * the repository its params and query URL, and collects the repository's paging flow into the
 * adapter. observePosts switches the progress bar and the empty-state image as the adapter's load
 * states change. defaultData must be assigned before setupViews runs, and mAdapter must exist
 * before observePosts is called, since both are lateinit.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import kotlinx.coroutines.flow.collectLatest
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import app.dashboard.adapters.BlogListAdapter
import app.data.CustomSearchRepository
import databinding.BlogListBinding
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.postsData.PostsDataItem
import app.h.k.l.z.android.ui.activities.HomeActivity
import di.ServiceLocator
import com.appmysite.baselibrary.titlebar.TitleBarListener
import app.ui.listeners.SortClickListener
import app.ui.refresh.SwipeRefreshListener
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import kotlinx.coroutines.launch
import viewmodel.SearchViewModel

class BlogListFragment : BaseFragment<SearchViewModel, BlogListBinding, CustomSearchRepository>(), TitleBarListener {

    /**
     * Set in setupViews from viewStyle; true selects two columns and the grid icons.
     */
    var gridMode = false
    /**
     * "grid" in any letter case selects grid mode; every other value gives the list layout.
     */
    var viewStyle = "list"
    val order = ""
    /**
     * Handed to the repository in setupViews; holds "search" only when searchValue is non-empty.
     */
    val params = HashMap<String, Any>()
    /**
     * Assigned in onViewCreated before setupViews reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var defaultData : DefaultData
    lateinit var mAdapter : BlogListAdapter
    /**
     * Null or empty means no search filter is added to params.
     */
    var searchValue : String? = ""
    /**
     * Replaced by the "postTitle" argument when present; it is unwrapped with !! before being set
     * as the title, so a null stored under that key throws.
     */
    var heading : String? = "Blogs"
    /**
     * Appended after a slash to the custom-posts API URL to form the repository query.
     */
    var restBase: String = ""
    private fun bindView() = binding
    /**
     * AppCompatResources resolves vector drawables on older API levels as well.
     */
    private fun loadDrawable(id: Int) = AppCompatResources.getDrawable(requireContext(), id)

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    /**
     * Inflates fragment_custom_search and checks every required child in turn; the binding is
     * returned only when all are found. Otherwise it throws with the resource name of the first
     * missing one. For example, if adView exists but adViewBottom does not, id is left at
     * R.id.adViewBottom and the message names it. iv_filter, iv_sort and relativeTop are checked
     * but are not passed to the binding.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BlogListBinding {
        val view = inflater.inflate(R.layout.fragment_custom_search, container, false)
        // Each required child is looked up in turn; the id of the first missing one is reported
        var id = R.id.adView
        val adView = ViewBindings.findChildViewById<LinearLayout>(view, R.id.adView)
        if (adView != null) {
            id = R.id.adViewBottom
            val adViewBottom = ViewBindings.findChildViewById<LinearLayout>(view, R.id.adViewBottom)
            if (adViewBottom != null) {
                id = R.id.ams_post_title_bar
                val amsPostTitleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.ams_post_title_bar)
                if (amsPostTitleBar != null) {
                    id = R.id.iv_filter
                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_filter) != null) {
                        id = R.id.iv_grid
                        val ivGrid = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_grid)
                        if (ivGrid != null) {
                            id = R.id.iv_list
                            val ivList = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_list)
                            if (ivList != null) {
                                id = R.id.iv_no_blog
                                val ivNoBlog = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_no_blog)
                                if (ivNoBlog != null) {
                                    id = R.id.iv_sort
                                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_sort) != null) {
                                        id = R.id.progress_bar
                                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view,
                                            R.id.progress_bar)
                                        if (progressBar != null) {
                                            id = R.id.relativeTop
                                            if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.relativeTop)
                                                != null) {
                                                id = R.id.rv_posts
                                                val rvPosts = ViewBindings.findChildViewById<RecyclerView>(view,
                                                    R.id.rv_posts)
                                                if (rvPosts != null) {
                                                    id = R.id.swipe_refresh
                                                    val swipeRefresh = ViewBindings.findChildViewById<SwipeRefreshLayout>(view,
                                                        R.id.swipe_refresh)
                                                    if (swipeRefresh != null) {
                                                        // The layout root must be a FrameLayout, or this
                                                        // cast throws ClassCastException.
                                                        return BlogListBinding(view as FrameLayout, adView, adViewBottom,
                                                            amsPostTitleBar, ivGrid, ivList, ivNoBlog, progressBar, rvPosts,
                                                            swipeRefresh)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the last id assigned before a lookup returned null.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun createPresenter(): CustomSearchRepository {
        // The repository gets the API service that ServiceLocator returns for apiClient.
        return CustomSearchRepository(ServiceLocator.get(apiClient))
    }

    override fun getViewModelClass(): Class<SearchViewModel> {
        return  SearchViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Creates the shared ApiData instance on first use, so the !! on the next line cannot
        // fail.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }

        defaultData =  ApiData.instance!!.getDefaultData(requireContext())

        bindView().amsPostTitleBar.setRightButton(AMSTitleBar.TitleBarButton.SEARCH)
        bindView().amsPostTitleBar.setTitleBarListener(this)

        val arguments = arguments
        if (arguments != null) {
            try {
                // Only when opened with fromBottom set to true: the left button becomes the menu
                // if the host enables it, otherwise it is hidden. The HomeActivity cast throws in
                // any other host, and the catch below absorbs that.
                if (arguments!!.containsKey("fromBottom") && arguments!!.getBoolean("fromBottom")) {
                    val activity = requireActivity() as HomeActivity
                    if (activity.isMenuEnabled()){
                        bindView().amsPostTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                    }else{
                        bindView().amsPostTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        try {
            if (arguments != null && arguments!!.containsKey("fromSearch")) {
                val fromSearch = arguments!!.getBoolean("fromSearch")
            }
            if (arguments != null && arguments!!.containsKey("searchValue")) {
                 searchValue = arguments!!.getString("searchValue")
            }
        } catch (e : Exception){
            e.printStackTrace()
        }

        // With no arguments at all the value is "product"; with arguments that lack the key it is
        // "", giving a query URL that ends in a slash.
        restBase = arguments?.getString("rest_base", "") ?: "product"
        // The search button is set a second time, after argument handling.
        bindView().amsPostTitleBar.setRightButton(AMSTitleBar.TitleBarButton.SEARCH)

        if (arguments != null) {
            try {
                if (arguments!!.containsKey("postTitle")) {
                    heading = arguments!!.getString("postTitle")
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        bindView().amsPostTitleBar.setTitleBarHeading(heading!!)


        // Defaulting to "" means a missing key reads as empty and triggers the seeding branch
        // below.
        val blogViewType : String = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("blogViewType", "").toString()

        // The first time, the style comes from config and is saved, so later opens reuse it. The
        // config value must be present, because it is unwrapped with !! outside any try.
        if (blogViewType.isNullOrEmpty()){
            viewStyle = defaultData.theme?.app_settings?.post_settings?.posts_view_style!!
            val editor = requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
            editor.putString("blogViewType", viewStyle)
            editor.apply()
        }else{
            viewStyle = blogViewType
        }
        setupViews()

        bindView().ivList.setOnClickListener(SortClickListener(this, 3))
        bindView().ivGrid.setOnClickListener(ClickDispatcher2(this, 2))
        bindView().swipeRefresh.setOnRefreshListener(SwipeRefreshListener(this))

        // false registers a load-state listener without reloading the adapter's data.
        observePosts(false)

        try {
            // An ad is considered only if the toggle is non-null and non-zero, the ad list is
            // non-empty and its first unit id is non-empty; only the first entry is read. Any
            // exception in this chain is printed and ignored.
            if (defaultData.theme?.app_monetization?.android?.blog_lists_page_toggle != null) {
                if (defaultData.theme?.app_monetization?.android?.blog_lists_page_toggle != 0) {
                    if (defaultData.theme?.app_monetization?.android?.blog_lists_page_ads != null) {
                        if (defaultData.theme?.app_monetization?.android?.blog_lists_page_ads?.size!! > 0) {
                            if (!defaultData.theme?.app_monetization?.android?.blog_lists_page_ads?.get(0)?.ad_unit_id.isNullOrEmpty()) {
                                val blogListPageAd = defaultData.theme?.app_monetization?.android?.blog_lists_page_ads!![0]
                                // The banner ad call does nothing here; only its arguments are read
                                requireActivity()
                                blogListPageAd.ad_unit_id
                                blogListPageAd.ad_position
                                bindView().adView
                                bindView().adViewBottom
                                AdCompleteCallback
                            }
                        }
                    }
                }
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
    }



    fun setupViews() {
        gridMode = viewStyle.equals("grid", ignoreCase = true)

        if (gridMode) {
            // Selected-state icons mark the active mode: grid selected here, list selected in the
            // else branch.
            bindView().ivGrid.setImageDrawable(loadDrawable(R.drawable.menu_grid_select))
            bindView().ivList.setImageDrawable(loadDrawable(R.drawable.menu_list_1))
        } else {
            bindView().ivGrid.setImageDrawable(loadDrawable(R.drawable.menu_grid_1))
            bindView().ivList.setImageDrawable(loadDrawable(R.drawable.menu_list_select))
        }

        // Publish dates are shown unless the setting is present and not 1
        val showPublishDateForListing = defaultData.theme?.app_settings?.post_settings?.show_publish_date_for_listing?.let { it.toInt() == 1 } ?: true

        // The click lambda picks the detail screen per item and opens it through openFragment.
        mAdapter = BlogListAdapter(
            requireContext(),
            gridMode,
            showPublishDateForListing,
            { item: PostsDataItem ->
                    val fragment : BaseFragment<*, *, *>

                    // When the config flag equals 1, the post link opens in a web view. Otherwise
                    // PostDetailFragment receives the id as a string, the rendered title and
                    // fromPost set to true.
                    if (defaultData.theme?.app_settings?.post_settings?.enable_web_view_interface_bool == 1) {
                        fragment =  CustomWebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", item.link)
                        fragment.arguments = bundle
                    } else {
                        fragment =  PostDetailFragment()
                        val bundle = Bundle()
                        bundle.putString("postId", item.id.toString())
                        bundle.putString("postTitle", item.title.rendered)
                        bundle.putBoolean("fromPost", true)
                        fragment.arguments = bundle
                    }
                    openFragment(fragment)
            })

        // Span count 2 for grid and 1 for list; a one-span grid lays out like a plain list.
        bindView().rvPosts.layoutManager = GridLayoutManager(requireContext(), if (gridMode) 2 else 1)
        bindView().rvPosts.adapter = mAdapter

        if (order.isNotEmpty()){
            params["order"] = order
        }

        if (!searchValue.isNullOrEmpty()) {
            params["search"] = searchValue!!
        }

        // Params and query must be set before the paging flow is collected. For example, apiUrl
        // "X" with restBase "news" gives "X/news".
        presenter.params = params
        presenter.query =  "${defaultData.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl!!}/${restBase}"

        observePosts(false)

        // collectLatest cancels an unfinished submitData when newer PagingData arrives; collection
        // is tied to the fragment's lifecycleScope.
        lifecycleScope.launch {
            presenter.pagingFlow.collectLatest { mAdapter.submitData(it) }
        }

        // Horizontal and vertical dividers share one drawable, so grid cells are separated on both
        // axes; the drawable must exist because of !!.
        val horizontalDivider = DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
        horizontalDivider.setDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.bg_grid_divider)!!)
        bindView().rvPosts.addItemDecoration(horizontalDivider)

        val verticalDivider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        verticalDivider.setDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.bg_grid_divider)!!)
        bindView().rvPosts.addItemDecoration(verticalDivider)

    }

    /**
     * When isRefresh is true the adapter reloads from its first page. Every call adds another
     * load-state listener rather than replacing one. While loading, the progress bar shows. On
     * NotLoading or Error it hides, and the list shows if the adapter has items; otherwise the
     * empty-state image replaces it, so an error with no items looks the same as an empty result.
     */
    fun observePosts(isRefresh : Boolean) {
        if (isRefresh) {
            mAdapter.refresh()
        }

        mAdapter.addLoadStateListener { loadStates ->
            when (loadStates.source.refresh) {
                is LoadState.Loading -> {
                    bindView().progressBar.visibility = View.VISIBLE
                }
                is LoadState.NotLoading, is LoadState.Error -> {
                    bindView().progressBar.visibility = View.GONE
                    if (mAdapter.itemCount > 0) {
                        bindView().ivNoBlog.visibility = View.GONE
                        bindView().rvPosts.visibility = View.VISIBLE
                    } else {
                        bindView().ivNoBlog.visibility = View.VISIBLE
                        bindView().rvPosts.visibility = View.GONE
                    }
                }

                else -> {}
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onTitleBarLeftClick(b: AMSTitleBar.TitleBarOptions) {
        // Left-button handling is delegated to the base fragment.
        handleLeftButtonClick(b, this)
    }

    override fun onTitleBarRightClick(c: AMSTitleBar.TitleBarButton) {
        // Only the SEARCH button reacts; it opens SearchFragment with fromSearch and search_post
        // set to true.
        if (c == AMSTitleBar.TitleBarButton.SEARCH) {
            val searchFragment = SearchFragment()
            val bundle = Bundle()
            bundle.putBoolean("fromSearch", true)
            bundle.putBoolean("search_post", true)
            searchFragment.arguments = bundle
            openFragment(
                searchFragment)
        }
    }

    override fun onSearchTextChanged(text: String) {
    }

    /**
     * A no-op function object; invoking it does nothing.
     */
    object AdCompleteCallback: () -> Unit {
        override fun invoke() {

        }
    }

}
