/*
 * Publishes the logout request's safeApiCall result to logoutResult, on the main thread.
 */
package viewmodel

import app.data.logoutRequest
import app.viewmodel.BasePresenter

/** Logout call. */
suspend fun MyAppsViewModel.loadLogout() {
    logoutResult.value = BasePresenter.safeApiCall(logoutRequest(repository))
}
