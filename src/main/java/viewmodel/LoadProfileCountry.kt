/*
 * Stores the profile country request's safeApiCall result in countries; value assignment needs the
 * main thread.
 */
package viewmodel

import app.data.profileCountryRequest
import app.viewmodel.BasePresenter

/** Profile-screen country fetch. */
suspend fun ProfileViewModel.loadProfileCountry(url: String) {
    countries.value = BasePresenter.safeApiCall(profileCountryRequest(repository, url))
}
