/*
 * Stores the cart country request's safeApiCall result in countryData; value assignment needs the
 * main thread.
 */
package viewmodel

import app.data.cartCountryRequest
import app.viewmodel.BasePresenter

/** Cart-screen country fetch. */
suspend fun CartViewModel.loadCartCountry(url: String) {
    countryData.value = BasePresenter.safeApiCall(cartCountryRequest(repository, url))
}
