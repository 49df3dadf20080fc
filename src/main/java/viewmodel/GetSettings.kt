/*
 * Loads store settings into settingsLiveData; call it on the main thread.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun SplashViewModel.getSettings(wooEndPoint: String) {
    settingsLiveData.value = BasePresenter.safeApiCall { repository.getSettings(wooEndPoint) }
}
