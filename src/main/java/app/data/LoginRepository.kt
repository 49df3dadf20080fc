/*
 * Fetches auth cookies through UserAuthCookiesCall with the caller's token.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of sign-in, sign-up and the signed-in profile.
 */
class LoginRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getUserAuthCookies(url: String, token: String) = UserAuthCookiesCall(this, url, token).call()
}
