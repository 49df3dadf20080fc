/*
 * Returns the raw custom menu result for the given menu ids.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the side menu.
 */
class MenuRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getCustomMenu(url: String, menuName: String) = api.getCustomMenu(url, headers(), menuName)
}
