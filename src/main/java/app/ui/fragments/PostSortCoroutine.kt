package app.ui.fragments

import androidx.paging.PagingData
import app.h.k.l.z.android.databinding.BlogPostBinding
import kotlinx.coroutines.flow.FlowCollector
import viewmodel.PostListViewModel

/**
 * Feeds each PagingData emitted by the view model's posts flow into the post list. collect
 * suspends until the flow ends or the calling coroutine is cancelled.
 */
class PostSortCoroutine(private  val fragment: PostComposeListFragment) {

    suspend fun run() {
        (fragment.viewModel as PostListViewModel).posts.collect(PostSortCollector(fragment))
    }

    class PostSortCollector(private  val fragment: PostComposeListFragment) : FlowCollector<PagingData<*>> {
        override suspend fun emit(value: PagingData<*>) {
            (fragment.binding as BlogPostBinding).postList.submitData(value)
        }
    }
}
