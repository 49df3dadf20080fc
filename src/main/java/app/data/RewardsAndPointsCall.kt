/*
 * Fetches rewards and points from the stored endpoint, rebuilding the repository headers on each
 * call().
 */
package app.data

class RewardsAndPointsCall(
    private val repository: ProductDetailsRepository,
    private val endpoint: String
) {
    suspend fun call() = repository.api.getRewards(
        endpoint,
        repository.headers()
    )
}
