package app.data

class InitDataCall(
    private val repository: SplashRepository,
    private val endpoint: String
) {
    /**
     * Unlike the sibling calls, endpoint is passed as baseUrl rather than endpoint.
     */
    suspend fun call() = repository.api.getInit(
        baseUrl = endpoint,
        headers = repository.headers()
    )
}
