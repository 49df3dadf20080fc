package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the my-apps list.
 */
class MyAppsRepository(api: ApiService) : BasePresenter(api) {
    suspend fun logout() = api.logout(headers())
    @Suppress("UNCHECKED_CAST") suspend fun getAllApps(criteria: HashMap<String, Any?>) = api.postUserApp(headers(), criteria as HashMap<String, Any>)
}
