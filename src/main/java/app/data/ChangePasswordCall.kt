package app.data

/** The change-password call of the profile screen. */
class ChangePasswordCall(
    private val repository: ProfileRepository,
    private val endpoint: String,
    private val token: String,
    private val passwords: HashMap<String, String>
) {
    /**
     * token is the "token_type access_token" string sent as Authorization; the passwords map
     * (old_password, new_password, confirm_password) is the body.
     */
    suspend fun call() = repository.api.postChangePassword(
        endpoint,
        repository.headers(token),
        passwords
    )
}
