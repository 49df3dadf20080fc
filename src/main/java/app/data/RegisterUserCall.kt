/*
 * Registers a user by posting the email and password, plus fixed filler fields, to the stored
 * endpoint.
 */
package app.data

class RegisterUserCall(
    private val repository: LoginRepository,
    private val endpoint: String,
    private val email: String,
    private val password: String
) {
    /**
     * The name, social and phone fields go as empty strings and register_type as the string "0",
     * so every key is always in the body.
     */
    suspend fun call() = repository.api.postSignIn(
        endpoint,
        repository.headers(),
        hashMapOf<String, Any>(
            "email" to email,
            "password" to password,
            "first_name" to "",
            "last_name" to "",
            "register_type" to "0",
            "social_access_token" to "",
            "social_id" to "",
            "phone" to ""
        )
    )
}
