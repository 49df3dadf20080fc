/*
 * Init data goes through InitDataCall, and settings come back as the raw result.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the start: init, default data and settings.
 */
class SplashRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getInitData(url: String) = InitDataCall(this, url).call()
    suspend fun getSettings(url: String) = api.getSettings(url, headers())
}
