/*
 * Loads init data into initDataLiveData; call it on the main thread.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun SplashViewModel.getInitData(wooEndPoint: String) {
    initDataLiveData.value = BasePresenter.safeApiCall { repository.getInitData(wooEndPoint) }
}
