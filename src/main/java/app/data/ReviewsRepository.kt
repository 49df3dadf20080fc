/*
 * The rating and submit calls are wrapped in safeApiCall, but the paged review fetch is not.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of product reviews.
 */
class ReviewsRepository(api: ApiService) : BasePresenter(api) {
    /**
     * Note the argument order: params comes before headers.
     */
    suspend fun getRatingData(url: String, params: HashMap<String, Int>) = safeApiCall { api.getReviewRating(url, params, headers()) }
    suspend fun submitReview(url: String, params: HashMap<String, Any>) = safeApiCall { api.postReview(url, params, headers()) }
    suspend fun reviewsPage(url: String, queryMap: HashMap<String, Any>) = api.getReviews(url, queryMap, headers())
}
