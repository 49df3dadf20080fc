package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.DefaultDataCall
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.viewmodel.BasePresenter

/** The default-data retry of the start: its result goes to defaultDataRefreshLiveData. */
class FetchDefaultDataBlock(private val viewModel: SplashViewModel, private val endpoint: String) {
    internal lateinit var liveData: MutableLiveData<Result<DefaultData>>

    suspend operator fun invoke() {
        liveData = viewModel.defaultDataRefreshLiveData
        liveData.value = BasePresenter.safeApiCall { DefaultDataCall(viewModel.repository, endpoint).call() }
    }
}
