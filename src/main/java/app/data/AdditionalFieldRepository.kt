/*
 * Wraps ApiService calls with BasePresenter's headers. Sign-up is sent without a token, while the
 * profile update and the cookie fetch send the caller's token.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the checkout additional-fields step.
 */
class AdditionalFieldRepository(api: ApiService) : BasePresenter(api) {
    /**
     * params is sent unchanged as the sign-up body.
     */
    suspend fun getRegisterUser(url: String, params: HashMap<String, Any>) = api.postSignIn(url, headers(), params)
    suspend fun updateUserProfile(url: String, token: String, params: HashMap<String, Any>) = api.postUserProfile(url, headers(token), params)
    suspend fun getUserAuthCookies(url: String, token: String) = api.getAuthCookies(url, headers(token))
}
