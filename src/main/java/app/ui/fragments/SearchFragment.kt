/*
 * Runs a search screen whose mode comes from the search_product argument. Product terms are paged
 * into resultsAdapter through the presenter's pagingFlow, and post terms are handed to
 * BlogListFragment. Each search first rewrites the shared recent-search list and redraws its rows,
 * so the list and the results stay in step. The presenter's query and params are set before the
 * flow is collected or refreshed. onViewCreated must run before search or openResult, because it
 * loads defaultData and the mode.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.CustomSearchRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.postsData.PostsDataItem
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import databinding.FragmentSearchBinding
import di.ServiceLocator
import extensions.decodeHtml
import extensions.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import viewmodel.SearchViewModel

/**
 * Searches the store's products (argument search_product) through the custom-search pages of
 * SearchViewModel, or posts (search_post) in BlogListFragment, under the recent searches
 * (ApiData.recentSearches, saved with saveProductSearch or savePostSearch). A tapped product opens,
 * or its web view when the store says so.
 */
class SearchFragment : BaseFragment<SearchViewModel, FragmentSearchBinding, CustomSearchRepository>(), TitleBarListener {

    /**
     * Set in onViewCreated; search reads it for the endpoint and openResult for the web view
     * setting.
     */
    lateinit var defaultData: DefaultData

    /**
     * False, as when the argument is absent, means terms are treated as post searches.
     */
    private var searchProduct = false

    /**
     * Turns true on the first product search and stays so. It chooses between starting the
     * collector and refreshing it, and it keeps the no-results text hidden before any search.
     */
    private var searching = false

    private val resultsAdapter = SearchResultAdapter { openResult(it) }

    override fun getViewModelClass(): Class<SearchViewModel> = SearchViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSearchBinding =
        FragmentSearchBinding.inflate(inflater, container, false)

    override fun createPresenter(): CustomSearchRepository = CustomSearchRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.getDefaultData(requireContext())
        searchProduct = arguments?.getBoolean("search_product") ?: false

        binding.amsTitleBar.setTitleBarHeading(getString(R.string.search))
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        binding.amsTitleBar.setTitleBarListener(this)

        binding.rvSearchResults.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSearchResults.adapter = resultsAdapter
        // Runs on every load state change, so the spinner follows the first-page load and the
        // empty text appears only after a finished load with no rows.
        resultsAdapter.addLoadStateListener { states ->
            binding.progressBar.visible(states.refresh is LoadState.Loading)
            binding.tvNoResults.visible(searching && states.refresh is LoadState.NotLoading && resultsAdapter.itemCount == 0)
        }

        // Only the keyboard's search action runs a search. Returning true consumes that action,
        // and other actions return false and keep their default handling.
        binding.etSearch.setOnEditorActionListener { field, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(field.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        showRecentSearches()
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    /**
     * Puts the term first in the recent searches (saved), then shows its results: products here
     * from the custom endpoint's "product" type, posts in BlogListFragment (its "posts").
     */
    fun search(text: String) {
        val term = text.trim()
        if (term.isEmpty()) return
        val recent = ApiData.instance.recentSearches
        // Removing before inserting keeps each term once and moves a repeat to the front: [a, b,
        // c] searched with b becomes [b, a, c].
        recent.remove(term)
        recent.add(0, term)
        // The same in-memory list is stored under the product key or the post key, depending on
        // the mode.
        if (searchProduct) ApiData.saveProductSearch(requireContext(), recent) else ApiData.savePostSearch(requireContext(), recent)
        showRecentSearches()
        if (!searchProduct) {
            openFragment(BlogListFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("fromSearch", true)
                    putString("searchValue", term)
                    putString("rest_base", "posts")
                }
            })
            return
        }

        // The custom-posts endpoint with a /product suffix, with the trimmed term as the search
        // parameter.
        presenter.query = defaultData.api_version_info?.api_ams_wc_get_custom_posts?.apiUrl + "/product"
        presenter.params = hashMapOf<String, Any>("search" to term)
        // The first search starts the only collector, tied to the view's lifecycle; later searches
        // only call refresh, which has the paging source reload. The query and params are
        // therefore set just above, before either path. collectLatest drops an unfinished submit
        // when newer paging data arrives.
        if (searching) {
            resultsAdapter.refresh()
        } else {
            searching = true
            viewLifecycleOwner.lifecycleScope.launch {
                presenter.pagingFlow.collectLatest { resultsAdapter.submitData(it) }
            }
        }
    }

    private fun showRecentSearches() {
        // Cleared first so that each redraw shows the list once instead of appending to the old
        // rows.
        binding.llRecentSearches.removeAllViews()
        for (term in ApiData.instance.recentSearches) {
            binding.llRecentSearches.addView(TextView(requireContext()).apply {
                text = term
                setPadding(0, 12, 0, 12)
                // A tapped term fills the field and searches again, which also moves that term to
                // the front.
                setOnClickListener {
                    binding.etSearch.setText(term)
                    search(term)
                }
            })
        }
    }

    private fun openResult(item: PostsDataItem) {
        val productSettings = defaultData.theme?.app_settings?.product_settings
        // Only the value 1 turns on the web view; missing settings count as off.
        val webView = productSettings?.enable_web_view_interface_bool == 1
        val fragment = when {
            // A product without a link opens the detail screen even when the web view is on.
            webView && item.link.isNotEmpty() -> CustomWebViewFragment().apply {
                arguments = Bundle().apply { putString("url", item.link) }
            }
            else -> ProductDetailFragment().apply {
                // Opened by its id: the product viewed before must not stand in for it.
                ApiData.instance.lastViewedProduct = null
                arguments = Bundle().apply { putInt("product_id", item.id) }
            }
        }
        openFragment(fragment)
    }

    /** Result rows: the title; a tap hands the item to onSelected. */
    private class SearchResultAdapter(private val onSelected: (PostsDataItem) -> Unit) :
        PagingDataAdapter<Any, SearchResultAdapter.Row>(object : DiffUtil.ItemCallback<Any>() {
            /**
             * Items are expected to be PostsDataItem, and the casts throw for any other type. Rows
             * are the same item when their ids match.
             */
            override fun areItemsTheSame(oldItem: Any, newItem: Any) = (oldItem as PostsDataItem).id == (newItem as PostsDataItem).id
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }) {

        class Row(val title: TextView) : RecyclerView.ViewHolder(title)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(TextView(parent.context).apply { setPadding(32, 16, 32, 16) })

        override fun onBindViewHolder(holder: Row, position: Int) {
            val item = getItem(position) as? PostsDataItem ?: return
            holder.title.text = item.title.rendered.orEmpty().decodeHtml()
            holder.title.setOnClickListener { onSelected(item) }
        }
    }
}
