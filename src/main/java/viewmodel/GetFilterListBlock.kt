package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.FilterListCall
import app.h.k.l.z.android.network.models.filterSort.FilterResponse
import app.viewmodel.BasePresenter

class GetFilterListBlock(private val viewModel: ProductListViewModel,private val endpoint: String) {
    internal lateinit var liveData: MutableLiveData<Result<List<FilterResponse>>>

    suspend operator fun invoke() {
        // The result lands in filterListResult, apart from the paged pagingFlow flow, and must be
        // assigned on the main thread.
        liveData = viewModel.filterListResult
        liveData.value = BasePresenter.safeApiCall { FilterListCall(viewModel.repository,endpoint).call() }
    }
}
