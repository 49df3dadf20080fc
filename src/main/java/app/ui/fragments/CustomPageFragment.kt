/*
 * onViewCreated reads the stored default data, takes the url argument, heads the title bar from it
 * and wires a BlogListAdapter whose taps go to openItem. It observes presenter.customPosts, then
 * launches loadCustomPosts(url); each Success is shown as one fixed page.
 */
package app.ui.fragments

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.Result
import app.dashboard.adapters.BlogListAdapter
import app.data.CustomPageRepository
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.postsData.PostsDataItem
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import databinding.FragmentCustomPageBinding
import di.ServiceLocator
import kotlinx.coroutines.launch
import viewmodel.CustomPageViewModel

/**
 * A custom post type's items of one taxonomy term (argument url, as CategoryListFragment builds it,
 * its taxonomy_title the heading); an item opens its detail screen, or its link in the web view
 * where the store's post settings ask for it.
 */
class CustomPageFragment : BaseFragment<CustomPageViewModel, FragmentCustomPageBinding, CustomPageRepository>(), TitleBarListener {

    /**
     * Set in onViewCreated and read only by openItem, which runs from taps on the list built after
     * it; reading it earlier throws.
     */
    private lateinit var defaultData: DefaultData

    override fun getViewModelClass(): Class<CustomPageViewModel> = CustomPageViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCustomPageBinding =
        FragmentCustomPageBinding.inflate(inflater, container, false)

    override fun createPresenter(): CustomPageRepository = CustomPageRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.getDefaultData(requireContext())
        val url = arguments?.getString("url").orEmpty()
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        // Example: a url ending in ?taxonomy_title=News gives the heading News; without that
        // parameter the heading is empty.
        binding.amsTitleBar.setTitleBarHeading(Uri.parse(url).getQueryParameter("taxonomy_title").orEmpty())
        binding.amsTitleBar.setTitleBarListener(this)

        val adapter = BlogListAdapter(requireContext(), false, true) { openItem(it) }
        binding.rvPosts.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPosts.adapter = adapter
        presenter.customPosts.observe(viewLifecycleOwner) { result ->
            binding.progressBar.visibility = View.GONE
            if (result is Result.Success) {
                // PagingData.from makes a single static page from the whole list, so no further
                // pages are requested; submitData is bound to the view's lifecycle.
                adapter.submitData(viewLifecycleOwner.lifecycle, PagingData.from(result.value.toList<Any>()))
            }
        }
        // Runs in the presenter's scope rather than the view's, and a recreated view calls
        // onViewCreated again, which launches another load.
        presenter.viewModelScope.launch { presenter.loadCustomPosts(url) }
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    private fun openItem(item: PostsDataItem) {
        val fragment: BaseFragment<*, *, *>
        val bundle = Bundle()
        // Only a value of exactly 1 opens the web view; a null anywhere in the chain, or any other
        // value, opens PostDetailFragment.
        if (defaultData.theme?.app_settings?.post_settings?.enable_web_view_interface_bool == 1) {
            fragment = CustomWebViewFragment()
            bundle.putString("url", item.link)
        } else {
            fragment = PostDetailFragment()
            bundle.putString("postId", item.id.toString())
            bundle.putString("postTitle", item.title.rendered)
            bundle.putBoolean("fromPost", true)
        }
        fragment.arguments = bundle
        openFragment(fragment)
    }
}
