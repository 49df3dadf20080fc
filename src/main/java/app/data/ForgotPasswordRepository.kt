/*
 * Sends the address as the only email field of a new map, with token-less headers.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the forgot-password screen.
 */
class ForgotPasswordRepository(api: ApiService) : BasePresenter(api) {
    suspend fun sendResetLink(url: String, email: String) = api.postForgotPassword(url, headers(), hashMapOf("email" to email))
}
