/*
 * Binds an endpoint to FilterPresenter so the filter fetch can run later.
 */
package app.data

/** The product-list filters call: the attributes and terms offered as filters. */
class FilterListCall(
    private val repository: FilterPresenter,
    private val endpoint: String
) {
    /**
     * Uses the repository's api and token-less headers.
     */
    suspend fun call() = repository.api.getFilters(
        endpoint,
        repository.headers()
    )
}
