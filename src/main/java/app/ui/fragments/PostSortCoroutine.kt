/*
 * Collects the presenter's posts flow and submits each PagingData to the post list; run suspends
 * for as long as that flow keeps collecting.
 */
package app.ui.fragments

import androidx.paging.PagingData
import app.models.ListItem
import kotlinx.coroutines.flow.FlowCollector

class PostSortCoroutine(private  val fragment: PostListFragment) {

    suspend fun run() {
        fragment.presenter.posts.collect(PostSortCollector(fragment))
    }

    class PostSortCollector(private  val fragment: PostListFragment) : FlowCollector<PagingData<ListItem>> {
        override suspend fun emit(value: PagingData<ListItem>) {
            fragment.binding.postList.submitData(value)
        }
    }
}
