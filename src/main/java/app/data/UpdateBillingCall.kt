package app.data

/** The billing-details profile update call. */
class UpdateBillingCall(
    private val repository: BillingDetailsPresenter,
    private val endpoint: String,
    private val token: String,
    private val body: HashMap<String, Any>
) {
    /**
     * Posts the profile update (e.g. a "billing" address) for the user whose "token_type
     * access_token" string is token; the reply is the updated profile.
     */
    suspend fun call() = repository.api.postUserProfile(
        endpoint,
        repository.headers(token),
        body
    )
}
