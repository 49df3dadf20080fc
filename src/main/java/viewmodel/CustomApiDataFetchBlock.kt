package viewmodel

import app.data.CustomApiDataCall
import app.viewmodel.BasePresenter

class CustomApiDataFetchBlock(private val viewModel: WebViewModel, private val endpoint: String) {
    suspend operator fun invoke() {
        // This assignment throws off the main thread, so invoke must resume there after safeApiCall
        // returns.
        viewModel.webviewResult.value = BasePresenter.safeApiCall { CustomApiDataCall(viewModel.repository,endpoint).call() }
    }
}
