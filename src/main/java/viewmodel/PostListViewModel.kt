/*
 * Exposes a paged post flow whose sources take the current query and params. The flow is cached in
 * the view model scope, so new collectors share the pages already loaded.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.data.PostListRepository
import app.paging.PostComposePagingSource

/**
 * The post list screen: the posts of the URL in query, with params as its query map.
 */
class PostListViewModel(
    val repository: PostListRepository
) : ViewModel() {

    var query: String = ""
    /**
     * Because this is a var, assigning a new map reaches only sources built after the assignment.
     */
    var params = hashMapOf<String, Any>()
    /**
     * Page size is 5. query and params are read per new source, so changes apply only after invalidation.
     */
    val posts = Pager(
        config = PagingConfig(5),
        initialKey = null,
        pagingSourceFactory = { PostComposePagingSource(repository, query, params) }
    ).flow.cachedIn(viewModelScope)
}
