package viewmodel

import app.data.FilterListCall
import app.viewmodel.BasePresenter

class GetFilterListBlock(private val viewModel: ProductListViewModel,private val endpoint: String) {
    suspend operator fun invoke() {
        // The result lands in filterListResult, apart from the paged pagingFlow, and must be
        // assigned on the main thread.
        viewModel.filterListResult.value = BasePresenter.safeApiCall { FilterListCall(viewModel.repository,endpoint).call() }
    }
}
