/*
 * Both calls send the token given at construction; it may be null.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the my-apps list, made as the signed-in user: token is the
 * "token_type access_token" string sent as Authorization.
 */
class MyAppsRepository(api: ApiService, private val token: String? = null) : BasePresenter(api) {
    suspend fun logout() = api.logout(headers(token))
    /**
     * The unchecked cast copies nothing, so any null values in criteria stay in the map that is
     * sent.
     */
    @Suppress("UNCHECKED_CAST") suspend fun getAllApps(criteria: HashMap<String, Any?>) = api.postUserApp(headers(token), criteria as HashMap<String, Any>)
}
