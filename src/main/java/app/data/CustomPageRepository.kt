/*
 * Fetches posts through safeApiCall and sends an empty query map.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of custom pages.
 */
class CustomPageRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getCustomPosts(url: String) = safeApiCall { api.getPosts(url, headers(), hashMapOf()) }
}
