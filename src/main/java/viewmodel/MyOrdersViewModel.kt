/*
 * Gives the orders screen a paged flow. Each new paging source reads the current query, filters,
 * sort and empty-state listener. cachedIn keeps loaded pages shared across collectors for the view
 * model's lifetime.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.data.MyOrdersRepository
import app.listeners.EmptyStateListener
import app.paging.MyOrdersPagingSource

class MyOrdersViewModel(
    val repository: MyOrdersRepository
) : ViewModel() {

    var query: String = ""
    /**
     * Mutated in place, so every source receives this same map instance.
     */
    val filters = hashMapOf<String, Any>()
    /**
     * Empty until the screen sets it, and read only when a source is built.
     */
    var sort: String = ""
    /**
     * Set this before pagingFlow is collected, because the source factory reads it.
     */
    lateinit var listener: EmptyStateListener

    /**
     * Page size is 5. query, filters and sort are read only when a new source is built, so changes
     * wait for invalidation.
     */
    val pagingFlow = Pager(
        config = PagingConfig(5),
        initialKey = null,
        pagingSourceFactory = {  MyOrdersPagingSource(repository, query, filters, sort, listener)  }
    ).flow.cachedIn(viewModelScope)
}
