/*
 * Wraps one default-data fetch as a callable object: invoke builds a DefaultDataCall on the splash
 * view model's repository and publishes the wrapped result.
 */
package viewmodel

import app.data.DefaultDataCall
import app.viewmodel.BasePresenter

/** The default-data retry of the start: its result goes to defaultDataRefreshLiveData. */
class FetchDefaultDataBlock(private val viewModel: SplashViewModel, private val endpoint: String) {
    /**
     * Must run on the main thread, because the LiveData value is set directly.
     */
    suspend operator fun invoke() {
        viewModel.defaultDataRefreshLiveData.value = BasePresenter.safeApiCall { DefaultDataCall(viewModel.repository, endpoint).call() }
    }
}
