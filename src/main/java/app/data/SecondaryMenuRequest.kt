package app.data

import app.h.k.l.z.android.network.models.customMenu.CustomMenu

/**
 * The secondary-menu request for BasePresenter.safeApiCall; menuName is the comma-separated list
 * of menu ids.
 */
fun secondaryMenuRequest(repository: MenuRepository, url: String, menuName: String): suspend () -> CustomMenu =
    { repository.getCustomMenu(url, menuName) }
