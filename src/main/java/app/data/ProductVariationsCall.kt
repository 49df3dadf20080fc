/*
 * Fetches product variations from the stored endpoint, with repository headers rebuilt on each
 * call().
 */
package app.data

class ProductVariationsCall(
    private val repository: ProductDetailsRepository,
    private val endpoint: String
) {
    suspend fun call() = repository.api.getVariations(
        endpoint,
        repository.headers()
    )
}
