package app.data

class UserProfileCall(
    private val repository: AddressRepository,
    private val endpoint: String,
    private val token: String
) {
    /**
     * token reaches only the headers, never the endpoint or a body.
     */
    suspend fun call() = repository.api.getUserProfile(
        endpoint,
        repository.headers(token)
    )
}
