package app.data

class UserAuthCookiesCall(
    private val repository: LoginRepository,
    private val endpoint: String,
    private val token: String
) {
    /**
     * token is passed to headers(), so the headers depend on the user.
     */
    suspend fun call() = repository.api.getAuthCookies(
        endpoint,
        repository.headers(token)
    )
}
