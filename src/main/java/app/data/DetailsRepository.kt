/*
 * Only the custom API details call is wrapped in safeApiCall; the other three return raw results.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of post details and related posts.
 */
class DetailsRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getCustomApiDetails(url: String) = safeApiCall { api.getCustomApiWebview(url, headers()) }
    suspend fun relatedPosts(url: String, queryMap: HashMap<String, Any>) = api.getPosts(url, headers(), queryMap)
    suspend fun getPostDetail(url: String, queryMap: HashMap<String, Any>) = api.getPostDetail(url, headers(), queryMap)
    /**
     * Unlike the post calls, the page query map takes only String values.
     */
    suspend fun getPageDetail(url: String, queryMap: HashMap<String, String>) = api.getPageDetail(url, headers(), queryMap)
}
