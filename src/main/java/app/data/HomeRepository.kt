/*
 * Returns the raw dashboard result, fetched with token-less headers.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the home screen.
 */
class HomeRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getDashboardData(url: String) = api.getDashboard(url, headers())
}
