/*
 * Shows a single post or page. onViewCreated tells the two apart by whether the arguments hold the
 * key "postId", sets the title bar, registers the matching observer on the presenter's observable
 * and then starts the load in the presenter's viewModelScope. showRelatedPosts in the companion
 * lets outside code reach the private loadRelatedPosts, which builds a category query and a paging
 * adapter and collects a Pager flow in the view's lifecycle scope. Both paths read defaultData and
 * postId, which onViewCreated sets, so they depend on it having run first.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.DetailsRepository
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.postDetailResponse.PostDetailResponseItem
import app.models.ListItem
import app.paging.RelatedPostPagingSource
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import databinding.PostDetailBinding
import di.ServiceLocator
import extensions.decodeHtml
import extensions.show
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import viewmodel.DetailsViewModel
import viewmodel.loadPageDetail
import viewmodel.loadPostDetail

/**
 * A post (arguments postId, postTitle, fromPost) or a page (pageId, pageTitle) from the store,
 * shown as blocks by PostDetailObserver or PageDetailObserver, which open the web view instead when
 * the store says so; a post may list its related posts, each opening here again.
 */
class PostDetailFragment : BaseFragment<DetailsViewModel, PostDetailBinding, DetailsRepository>(), TitleBarListener {

    /**
     * Set at the start of onViewCreated from the stored default data. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData

    /**
     * Filled only on the post path. For a page it stays empty, which makes the related-posts
     * exclusion id 0.
     */
    private var postId = ""

    override fun getViewModelClass(): Class<DetailsViewModel> = DetailsViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): PostDetailBinding =
        PostDetailBinding.inflate(inflater, container, false)

    override fun createPresenter(): DetailsRepository = DetailsRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.getDefaultData(requireContext())
        // Missing arguments count as an empty bundle, which takes the page path with an empty
        // title and id.
        val args = arguments ?: Bundle()
        // Only the key's presence counts, so a post opened with an empty "postId" still takes the
        // post path.
        val isPost = args.containsKey("postId")

        // The heading key follows the mode: "postTitle" for a post, "pageTitle" for a page, and
        // empty when the key is absent.
        binding.amsTitleBar.setTitleBarHeading(args.getString(if (isPost) "postTitle" else "pageTitle", "").decodeHtml())
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        binding.amsTitleBar.setTitleBarListener(this)

        if (isPost) {
            postId = args.getString("postId", "")
            presenter.postDetail.observe(viewLifecycleOwner, PostDetailObserver(this))
            // The posts endpoint is the custom-posts base URL plus "/posts", the same URL the
            // related-posts pager uses.
            val url = defaultData.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl + "/posts"
            // viewModelScope belongs to the ViewModel, so the request is not cancelled when only
            // the view is destroyed. Its result reaches the screen through the observer registered
            // just above, which follows the view lifecycle.
            presenter.viewModelScope.launch { presenter.loadPostDetail(url, postId) }
        } else {
            presenter.pageDetail.observe(viewLifecycleOwner, PageDetailObserver(this))
            val url = defaultData.api_version_info?.api_ams_wc_get_pages?.apiUrl.orEmpty()
            presenter.viewModelScope.launch { presenter.loadPageDetail(url, args.getString("pageId", "")) }
        }
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    /**
     * The posts of the post's first category, without the post itself; a tap opens one.
     */
    private fun loadRelatedPosts(post: PostDetailResponseItem) {
        val query = HashMap<String, Any>()
        // Only the first term group is searched, and its first term whose taxonomy is "category"
        // gives the filter. With no such term, no "categories" key is added.
        post._embedded?.wp_term?.firstOrNull()?.firstOrNull { it.taxonomy == "category" }?.let { query["categories"] = it.id }
        val url = defaultData.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl + "/posts"
        // A tap opens another PostDetailFragment with the argument keys PostListFragment also
        // uses, so it takes the post path.
        val adapter = RelatedPostAdapter { item ->
            openFragment(PostDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("postId", item.id)
                    putString("postTitle", item.title)
                    putBoolean("fromPost", true)
                }
            })
        }
        binding.tvRelatedPosts.show()
        binding.rvRelatedPosts.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRelatedPosts.adapter = adapter
        // A non-numeric or empty postId becomes 0, e.g. "abc" -> 0.
        val excludeId = postId.toIntOrNull() ?: 0
        // Collection stops when the view is destroyed. collectLatest drops an unfinished
        // submitData when a newer PagingData arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            // Pages of 20. The factory builds a fresh paging source each time the pager needs one,
            // such as on refresh.
            Pager(PagingConfig(20)) { RelatedPostPagingSource(presenter.repository, url, query, excludeId) }
                .flow.collectLatest { adapter.submitData(it) }
        }
    }

    /** Related-post rows: the title; a tap hands the post to onSelected. */
    private class RelatedPostAdapter(private val onSelected: (ListItem) -> Unit) :
        PagingDataAdapter<ListItem, RelatedPostAdapter.Row>(object : DiffUtil.ItemCallback<ListItem>() {
            /**
             * Rows count as the same post by id, and as unchanged when the whole ListItem is
             * equal.
             */
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
        }) {

        class Row(val title: TextView) : RecyclerView.ViewHolder(title)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(TextView(parent.context).apply { setPadding(32, 16, 32, 16) })

        override fun onBindViewHolder(holder: Row, position: Int) {
            // getItem returns null for a position whose item is not loaded yet, and the bind then
            // leaves the row untouched.
            val item = getItem(position) ?: return
            holder.title.text = item.title.orEmpty().decodeHtml()
            holder.title.setOnClickListener { onSelected(item) }
        }
    }

    companion object {
        /**
         * This needs the fragment's view to exist, since loadRelatedPosts uses binding and
         * viewLifecycleOwner.
         */
        fun showRelatedPosts(fragment: PostDetailFragment, post: PostDetailResponseItem) {
            fragment.loadRelatedPosts(post)
        }
    }
}
