/*
 * Fetches init data from the stored endpoint, with headers built on each call().
 */
package app.data

class InitDataCall(
    private val repository: SplashRepository,
    private val endpoint: String
) {
    suspend fun call() = repository.api.getInit(
        endpoint,
        repository.headers()
    )
}
