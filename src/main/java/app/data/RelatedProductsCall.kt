/*
 * Fetches related products from the stored endpoint, with repository headers rebuilt on each
 * call().
 */
package app.data

class RelatedProductsCall(
    private val repository: ProductDetailsRepository,
    private val endpoint: String
) {
    suspend fun call() = repository.api.getRelatedProducts(
        endpoint,
        repository.headers()
    )
}
