/*
 * Serves a paged list of apps and holds the logout result that loadLogout fills.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.api.Result
import app.data.MyAppsRepository
import app.h.k.l.z.android.network.models.adminLogout.EmptyClass
import app.listeners.LogoutListener
import app.paging.AllAppsPagingSource

class MyAppsViewModel(
    val repository: MyAppsRepository
) : ViewModel() {

    var sessionToken = ""
    /**
     * Set this before pagingFlow is first collected, since the source factory reads it and an
     * unset lateinit throws.
     */
    lateinit var listener: LogoutListener
    val logoutResult = MutableLiveData<Result<EmptyClass>>()

    /**
     * The factory runs for each new paging source and reads sessionToken and listener at that
     * moment, so a token change applies only after the next refresh; cachedIn keeps loaded pages
     * in viewModelScope for all collectors.
     */
    val pagingFlow = Pager(
        config = PagingConfig(
            pageSize = Const.DEFAULT_PAGE_SIZE
        ),
        pagingSourceFactory = {
            AllAppsPagingSource(repository, sessionToken, listener)
        }
    ).flow.cachedIn(viewModelScope)
}
