/*
 * Lists the categories of a section of pages and opens the posts of the one tapped. onViewCreated
 * reads the arguments into fields, sets up ads and the title bar, then starts one of two requests
 * depending on customApi and observes the matching presenter LiveData. The observers are given
 * this fragment, and items holds the entries that clicks are matched against. The same fields
 * decide in onCategoryClick whether a CustomPageFragment or a PostListFragment opens, so both
 * branches must stay in step. Back presses go through goBack.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.defaultData.PageListAd
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.data.CategoryRepository
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import databinding.PageListBinding
import com.appmysite.baselibrary.custompages.AMSCustomPageListView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import kotlinx.coroutines.launch
import di.ServiceLocator
import utils.AdLoader
import viewmodel.CategoryCustomCategoriesCoroutine
import viewmodel.CategoryViewModel
import viewmodel.loadBlogCategories
import pagelist.CategoryChild
import pagelist.CategoryListener

/**
 * Shows a list of page categories, loaded either from the custom-posts API (when "custom_api" is
 * true) or from the blog categories API. Clicking a category opens the matching post list.
 */
class CategoryListFragment : BaseFragment<CategoryViewModel, PageListBinding, CategoryRepository>(), CategoryListener {

    companion object {
        private const val INITIAL_INDEX = 0
    }

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner. It only handles back
        // presses while the fragment is started and is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback is enabled from the start, so while this fragment is started, back
                // presses go to goBack instead of the activity's default handling.
                goBack()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become empty strings or false. An empty restBase or id then drops its
        // path segment from the request URL.
        restBase = arguments?.getString("rest_base") ?: ""
        postType = arguments?.getString("post_type") ?: ""
        slug = arguments?.getString("slug") ?: ""
        title = arguments?.getString("title") ?: ""
        customApi = arguments?.getBoolean("custom_api") ?: false

        // ApiData is created on first use. ApiDataObserver follows the same rule.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // The !! cannot fail here, because the instance was created just above if it was missing.
        defaultData = ApiData.instance!!.getDefaultData(requireContext())

        // Kept in fields so that AdLoader and the fallback branch use the same containers.
        topAdView = binding.pageListView.topAdView
        bottomAdView = binding.pageListView.bottomAdView
        requireActivity()
        val pageListsToggle = defaultData.theme?.app_monetization?.android?.page_lists_toggle
        // Any non-empty implementation_version other than "1" uses AdLoader. An empty value or "1"
        // falls back to the page_lists_toggle check.
        if (!defaultData.theme?.app_monetization?.implementation_version.isNullOrEmpty() &&
            defaultData.theme?.app_monetization?.implementation_version != "1"
        ) {
            val adLoader = AdLoader(requireActivity())
            // Ads for this screen are requested under the key "post_cat" for the top and bottom
            // containers.
            adLoader.loadAds(requireActivity(), defaultData, "post_cat", topAdView, bottomAdView)
        } else if (pageListsToggle?.toInt() == 1) {
            // An empty ad list has no first entry to read.
            if (!defaultData.theme?.app_monetization?.android?.page_lists_ads.isNullOrEmpty())
                if (defaultData.theme?.app_monetization?.android?.page_lists_ads != null) {

                    val adItem: PageListAd? = defaultData.theme?.app_monetization?.android?.page_lists_ads?.get(0)

                    // Only reads the first page-list ad's settings; no ad is shown from here
                    adItem?.let {
                        val topAdView = binding.pageListView.topAdView
                        val bottomAdView = binding.pageListView.bottomAdView
                        requireActivity()
                        it.ad_unit_id
                        it.ad_position
                    }
                }
        }

        binding.pageListView.setPageListener(this)
        try {
            // Set first, so the heading stays "Pages" if any later step in this block throws.
            binding.pageListView.setTitleHeading("Pages")
            // Throws if the fragment has no arguments. The outer catch then leaves the "Pages"
            // heading and the default left button.
            val args = arguments!!
            // The left button is changed only when opened from the bottom bar. A host that is not
            // HomeActivity fails the cast, which the outer catch absorbs.
            if (args.getBoolean("fromBottom")) {
                if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                    binding.pageListView.setLeftButton(AMSTitleBar.TitleBarOptions.MENU)
                } else {
                    binding.pageListView.setLeftButton(AMSTitleBar.TitleBarOptions.NONE)
                }
            }
            // A separate try, so a failure here keeps the left button that was already set.
            try {
                // A "postTitle" argument replaces the "Pages" heading; a null value keeps "Pages".
                if (args.containsKey("postTitle")) {
                    val title = args.getString("postTitle")
                    title?.let {
                        binding.pageListView.setTitleHeading(title)
                    }
                }
            } catch (e: Exception ){
                e.printStackTrace();
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (customApi) {
            // Read only on this branch; the blog request has no id segment.
            val id = arguments?.getString("id") ?: ""
            val viewModel: CategoryViewModel = presenter
            // Example: restBase "genres" and id "12" give "<custom posts url>/genres/12". Empty
            // parts are left out, so no stray slash is added.
            val restDirectory = if (restBase.isNotEmpty()) "/$restBase" else ""
            val idDirectory = if (id.isNotEmpty()) "/$id" else ""
            // The custom-posts URL must be present in the default data; `!!` throws otherwise.
            val request = "${defaultData.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl!!}$restDirectory$idDirectory"
            // Launched in the ViewModel's scope, which lasts until the ViewModel is cleared rather
            // than until the view is destroyed.
            viewModel.viewModelScope.launch {
                viewmodel.CategoryCustomCategoriesCoroutine(
                    viewModel, request
                ).run()
            }
            // Tied to viewLifecycleOwner, so it stops when the view is destroyed and is added
            // again when the view is recreated.
            viewModel.customPages.observe(viewLifecycleOwner, PageListObserver(this))
        } else {
            val restDirectory = if (restBase.isNotEmpty()) "/$restBase" else ""
            // Example: restBase "news" gives "<blog categories url>/news". The !! throws when that
            // URL is missing.
            val request = "${defaultData.api_version_info?.api_ams_wc_get_all_blog_categories?.apiUrl!!}$restDirectory"
            viewModel.viewModelScope.launch {
                viewModel.loadBlogCategories(
                    request
                )
            }
            // Only one of the two LiveData is observed, the one that matches the request just
            // started.
            viewModel.blogCategories.observe(viewLifecycleOwner, BlogCategoriesObserver(this))
        }
    }

    /**
     * Uses HomeActivity's own back navigation when hosted there, otherwise pops the fragment back
     * stack. Errors such as a detached fragment are caught and printed.
     */
    private fun goBack() {
        try {
            if (requireActivity() is HomeActivity) {
                (requireActivity() as HomeActivity).removeFragment(this)
            } else {
                requireActivity().supportFragmentManager.popBackStack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Filled from the arguments in onViewCreated, not in onCreate.
     */
    private var restBase = ""
    private var postType = ""
    private var slug = ""
    private var title = ""
    /**
     * Chooses both the request in onViewCreated and the screen that onCategoryClick opens. It is
     * set only from the "custom_api" argument.
     */
    private var customApi = false

    /**
     * The progress bar must exist, but it is not passed to the binding.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): PageListBinding {
        // Inflates the category layout by hand and checks each required child in turn: the page
        // list, then the timeout image, then the progress bar.
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        // Remembers the view that was looked up last, for the error message
        var id = R.id.ams_page_list_view
        val pageListView = ViewBindings.findChildViewById(view, R.id.ams_page_list_view) as AMSCustomPageListView?
        if (pageListView != null) {
            id = R.id.iv_timeout
            val timeoutView = ViewBindings.findChildViewById(view, R.id.iv_timeout) as ImageView?
            if (timeoutView != null) {
                id = R.id.progress_bar
                if (ViewBindings.findChildViewById(view, R.id.progress_bar) as ProgressBar? != null) {
                    // The root is cast to ConstraintLayout, so any other root type throws
                    // ClassCastException.
                    return PageListBinding(view as ConstraintLayout, pageListView, timeoutView)
                }
            }
        }
        // Gives the full "package:type/name" of the first required view that was not found.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun createPresenter(): CategoryRepository {
        return CategoryRepository(ServiceLocator.get(apiClient))
    }

    override fun getViewModelClass(): Class<CategoryViewModel> {
        return CategoryViewModel::class.java
    }

    override fun onTitleBarLeftClick(element: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(element, this)
    }

    /**
     * Opens a page only if the clicked id matches an entry in items. Ids are compared as integers,
     * so "07" matches "7", and a non-numeric or null id throws.
     */
    override fun onCategoryClick(category: CategoryChild) {
        // The clicked id is sent as the category filter in both branches.
        val categories = category.id
        val results = items.filter {
            it.id != null && it.id!!.toInt() == category.id!!.toInt()
        }
        // A click whose id matches no entry in items opens nothing.
        if (results.isNotEmpty()) {
            if (customApi) {
                // Open CustomPageFragment to display custom posts
                val fragment = CustomPageFragment()
                fragment.arguments = Bundle().apply {
                    // Example: postType "book", slug "genre", id "5", title "Fiction" give
                    // "<custom posts url>/book?genre=5&taxonomy_title=Fiction". The title here
                    // comes from the "title" argument, not "postTitle".
                    val url =
                        "${defaultData.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl}/$postType?$slug=${categories}&taxonomy_title=${this@CategoryListFragment.title}"
                    putString("url", url)
                }
                openFragment(fragment)
            } else {
                // PostListFragment receives the id as "categories", along with the clicked entry's
                // title.
                val fragment = PostListFragment()
                fragment.arguments = Bundle().apply {
                    putString("categories", categories)
                    putString("category_title", category.title)
                }
                openFragment(fragment)
            }
        }
    }

    /**
     * Entries that onCategoryClick matches clicks against.
     */
    var items = mutableListOf<CategoryChild>()
    /**
     * Another name for presenter, read on each access.
     */
    private val viewModel get() = presenter
    /**
     * Set in onViewCreated and read again in onCategoryClick for the custom-posts URL.
     */
    private lateinit var defaultData: DefaultData

    /**
     * Both are set in onViewCreated from the page list view, before any ad is loaded.
     */
    private lateinit var topAdView: LinearLayout
    private lateinit var bottomAdView: LinearLayout
}
