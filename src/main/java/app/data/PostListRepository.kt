/*
 * Fetches posts through safeApiCall using the caller's query map.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the post lists.
 */
class PostListRepository(api: ApiService) : BasePresenter(api) {
    suspend fun fetchPosts(url: String, queryMap: HashMap<String, Any>) = safeApiCall { api.getPosts(url, headers(), queryMap) }
}
