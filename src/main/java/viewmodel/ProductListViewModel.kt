/*
 * Holds a product list's query and filter state and exposes it as a paged flow, plus LiveData for
 * filter lists and downloads. The pager's factory reads the mutable fields each time it builds a
 * ProductPagingSource, so they must be set before a load.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.api.Result
import app.data.FilterPresenter
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.filterSort.FilterResponse
import app.listener.ListViewModel
import app.paging.ProductPagingSource
import okhttp3.ResponseBody

class ProductListViewModel(val repository: FilterPresenter) : ViewModel() {
    var query: String = ""
    /** The list's URL without the filter query appended to query. */
    var baseUrl: String = ""
    var isReviewEnabled = false
    var category: String = ""
    var filterApplied = false
    var filters = hashMapOf<String, Any>()
    var defaultData: DefaultData? = null
    lateinit var listener:ListViewModel

    /**
     * defaultData must be non-null and listener initialised before the first page loads, or the
     * factory throws; cachedIn shares loaded pages across collectors within viewModelScope.
     */
    val pagingFlow = Pager(config = PagingConfig(Const.DEFAULT_PAGE_SIZE)) { ProductPagingSource(repository,query,filters,defaultData!!,listener,filterApplied) }
        .flow
        .cachedIn(viewModelScope)

    val filterListResult = MutableLiveData<Result<List<FilterResponse>>>()

    val downloadResult = MutableLiveData<Result<ResponseBody>>()
}
