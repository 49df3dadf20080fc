package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.CustomApiDataCall
import app.h.k.l.z.android.network.models.customApi.webview.CustomApiWebview
import app.viewmodel.BasePresenter

class CustomApiDataFetchBlock(private val viewModel: WebViewModel, private val endpoint: String) {
    internal lateinit var liveData: MutableLiveData<Result<CustomApiWebview>>

    suspend operator fun invoke() {
        liveData = viewModel.webviewResult
        // This assignment throws off the main thread, so invoke must resume there after safeApiCall
        // returns.
        liveData.value = BasePresenter.safeApiCall { CustomApiDataCall(viewModel.repository,endpoint).call() }
    }
}
