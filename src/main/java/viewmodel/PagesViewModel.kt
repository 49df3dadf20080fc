/*
 * Serves paged page data from the repository, filtered by a mutable query, filters and a listener
 * that are read each time a paging source is built.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.api.Result
import app.data.PageListRepository
import app.h.k.l.z.android.network.models.pagesData.PagesData
import app.listeners.PagesListener
import app.paging.PagesPagingSource

class PagesViewModel(
    val repository: PageListRepository
): ViewModel() {

    val pagesData = MutableLiveData<Result<PagesData>>()
    /**
     * The pagingSourceFactory lambda reads this value when it creates a source, so a change takes
     * effect only after the current source is invalidated.
     */
    var query: String = ""
    var filters = hashMapOf<String, Any>()
    /**
     * Must be assigned before pagingFlow is first collected, because the factory reads it and an
     * unset lateinit throws.
     */
    lateinit var listener: PagesListener

    /**
     * The Pager loads pages of size 5, and cachedIn shares the loaded pages across collectors for
     * as long as viewModelScope lives.
     */
    val pagingFlow = Pager(
        config = PagingConfig(5),
        initialKey = null,
        pagingSourceFactory = { PagesPagingSource(repository, query, filters, listener) }
    ).flow.cachedIn(viewModelScope)
}
