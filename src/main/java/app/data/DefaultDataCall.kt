/*
 * Fetches default data from the stored endpoint, rebuilding the repository headers on every
 * call().
 */
package app.data

class DefaultDataCall(
    private val repository: SplashRepository,
    private val endpoint: String
) {
    suspend fun call() = repository.api.getDefaultData(
        endpoint,
        repository.headers()
    )
}
