/*
 * Pages custom search results. Every new source is built from the current query and params, and
 * cachedIn keeps the loaded pages alive across collectors in the view model's scope.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.data.CustomSearchRepository
import app.paging.CustomSearchPagingSource

class SearchViewModel(
    val repository: CustomSearchRepository
) : ViewModel() {

    var query: String = ""
    /**
     * Because this is a var, assigning a new map affects only sources built afterwards.
     */
    var params = hashMapOf<String, Any>()
    /**
     * Page size is 5. query and params are read per new source, so changes apply only after
     * invalidation.
     */
    val pagingFlow = Pager(
        config = PagingConfig(5),
        initialKey = null,
        pagingSourceFactory = {  CustomSearchPagingSource(repository, query, params)  }
    ).flow.cachedIn(viewModelScope)
}
