package app.data

import app.h.k.l.z.android.network.models.adminLogout.EmptyClass

/**
 * The logout request for BasePresenter.safeApiCall.
 */
fun logoutRequest(repository: MyAppsRepository): suspend () -> EmptyClass =
    { repository.logout() }
