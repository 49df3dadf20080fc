/*
 * Fetches custom webview data from the stored endpoint, with repository headers rebuilt on each
 * call().
 */
package app.data

class CustomApiDataCall(
    private val repository: WebviewRepository,
    private val endpoint: String
) {
    suspend fun call() = repository.api.getCustomApiWebview(
        endpoint,
        repository.headers()
    )
}
