/*
 * Fetches the user profile; the token only goes into headers(token), never into the endpoint or a
 * body.
 */
package app.data

class LoginUserProfileCall(
    private val repository: LoginRepository,
    private val endpoint: String,
    private val token: String
) {
    suspend fun call() = repository.api.getUserProfile(
        endpoint,
        repository.headers(token)
    )
}
