/*
 * Asks the stored endpoint to verify a user by posting a map whose only key is username.
 */
package app.data

class VerifyUserCall(
    private val repository: LoginRepository,
    private val endpoint: String,
    private val username: String
) {
    suspend fun call() = repository.api.postVerifyUser(
        endpoint,
        repository.headers(),
        hashMapOf("username" to username)
    )
}
