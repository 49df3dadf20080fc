/*
 * Fetches the named menu from the given url via safeApiCall and publishes it to secondaryMenu on
 * the main thread.
 */
package viewmodel

import app.data.secondaryMenuRequest
import app.viewmodel.BasePresenter

/** Secondary-menu fetch. */
suspend fun MenuViewModel.loadSecondaryMenu(url: String, menuName: String) {
    secondaryMenu.value = BasePresenter.safeApiCall(secondaryMenuRequest(repository, url, menuName))
}
