/*
 * Lists posts from the store. createBinding gives the binding a PostListAdapter whose grid flag
 * comes from the theme's posts_view_style and whose clicks go to openPost. onViewCreated sets the
 * presenter's query URL and one filter in its params, matches the layout manager to the same grid
 * flag, ties the progress bar to refresh loading and starts PostSortCoroutine. openPost reads
 * defaultData, which onViewCreated sets, so it relies on clicks coming after that.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.PostListRepository
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.listview.PostListAdapter
import app.models.ListItem
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import databinding.BlogPostBinding
import di.ServiceLocator
import kotlinx.coroutines.launch
import viewmodel.PostListViewModel

/**
 * The posts of a blog category (arguments categories, category_title) or the sticky posts
 * (postTitle, is_sticky), paged from the store; a post opens its detail screen, or its link in the
 * web view where the store's post settings ask for it.
 */
class PostListFragment : BaseFragment<PostListViewModel, BlogPostBinding, PostListRepository>(), TitleBarListener {

    /**
     * Set in onViewCreated and read by openPost.
     */
    private lateinit var defaultData: DefaultData

    override fun getViewModelClass(): Class<PostListViewModel> = PostListViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BlogPostBinding {
        // Only the exact value "grid" gives a grid. Any other value, or a missing setting, gives a
        // list.
        val isGrid = ApiData.getDefaultData(requireContext()).theme?.app_settings?.post_settings?.posts_view_style == "grid"
        return BlogPostBinding.inflate(inflater, container, false, PostListAdapter(requireContext(), isGrid) { openPost(it) })
    }

    override fun createPresenter(): PostListRepository = PostListRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.getDefaultData(requireContext())
        val args = arguments ?: Bundle()
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        // category_title wins over postTitle. With neither, the heading is empty.
        binding.amsTitleBar.setTitleBarHeading(args.getString("category_title") ?: args.getString("postTitle").orEmpty())
        binding.amsTitleBar.setTitleBarListener(this)

        presenter.query = defaultData.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl + "/posts"
        val categories = args.getString("categories")
        // A non-empty categories argument wins, and "sticky" is set only without one. For example,
        // when both are given, only categories is sent.
        if (!categories.isNullOrEmpty()) {
            presenter.params["categories"] = categories
        } else if (args.getBoolean("is_sticky")) {
            presenter.params["sticky"] = true
        }

        val isGrid = defaultData.theme?.app_settings?.post_settings?.posts_view_style == "grid"
        // Grid mode uses two columns and is decided by the same test as in createBinding, so the
        // layout matches the adapter.
        binding.rvPosts.layoutManager = if (isGrid) GridLayoutManager(requireContext(), 2) else LinearLayoutManager(requireContext())
        // The bar shows only while the source's refresh is loading, not during appends.
        binding.postList.addLoadStateListener { states ->
            binding.progressBar.visibility = if (states.source.refresh is LoadState.Loading) View.VISIBLE else View.GONE
        }
        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { PostSortCoroutine(this@PostListFragment).run() }
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    private fun openPost(item: ListItem) {
        val fragment: BaseFragment<*, *, *>
        val bundle = Bundle()
        // Only the value 1 opens the post's link in the web view. Anything else, including a
        // missing setting, opens the detail screen.
        if (defaultData.theme?.app_settings?.post_settings?.enable_web_view_interface_bool == 1) {
            fragment = CustomWebViewFragment()
            bundle.putString("url", item.link)
        } else {
            fragment = PostDetailFragment()
            bundle.putString("postId", item.id)
            bundle.putString("postTitle", item.title)
            bundle.putBoolean("fromPost", true)
        }
        fragment.arguments = bundle
        openFragment(fragment)
    }
}
