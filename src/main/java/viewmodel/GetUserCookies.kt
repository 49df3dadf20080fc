/*
 * Delivers the auth-cookie result to active observers, then sets cookiesResult back to null.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun LoginViewModel.getUserCookies(wooEndPoint: String, cookies: String) {
    cookiesResult.value = BasePresenter.safeApiCall { repository.getUserAuthCookies(wooEndPoint, cookies) }
    cookiesResult.value=null
}
