/*
 * Posts the login credentials map exactly as given, with no keys added, and with headers() called
 * without a token.
 */
package app.data

import java.util.HashMap

class UserLoginCall(
    private val repository: LoginRepository,
    private val endpoint: String,
    private val credentials: HashMap<String, String>
) {
    suspend fun call() = repository.api.postLogin(
        endpoint,
        repository.headers(),
        credentials
    )
}
