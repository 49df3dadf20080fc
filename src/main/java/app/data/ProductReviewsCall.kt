package app.data

import java.util.HashMap

class ProductReviewsCall(
    private val repository: ProductDetailsRepository,
    private val endpoint: String,
    private val body: HashMap<String, Any>
) {
    /**
     * Headers are rebuilt on every call; body goes to the query map, not a request body.
     */
    suspend fun call() = repository.api.getReviews(
        endpoint,
        body,
        repository.headers()
    )
}
