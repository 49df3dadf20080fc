package app.data

class UserProfileCall(
    private val repository: AddressRepository,
    private val endpoint: String,
    private val userId: String
) {
    /**
     * userId reaches only the headers, never the endpoint or a body.
     */
    suspend fun call() = repository.api.getUserProfile(
        endpoint,
        repository.headers(userId)
    )
}
