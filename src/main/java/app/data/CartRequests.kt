/*
 * Builds suspend lambdas that put off each cart call until safeApiCall runs them, so creating one
 * sends nothing.
 */
package app.data

import app.h.k.l.z.android.network.models.countries.CountryData
import app.h.k.l.z.android.network.models.rewards.RewardsData
import app.h.k.l.z.android.network.models.shipping.ShippingMethodModel
import app.h.k.l.z.android.network.models.shipping.ShippingMethodResponse

/**
 * The cart screen's requests, each handed to BasePresenter.safeApiCall as a suspend function.
 */
fun cartCountryRequest(repository: CartRepository, url: String): suspend () -> CountryData =
    { repository.getCountries(url) }

fun cartRewardsRequest(repository: CartRepository, url: String): suspend () -> RewardsData =
    { repository.getRewards(url) }

/**
 * The lambda keeps a reference to body, so changes made to that object before it runs are what
 * gets sent.
 */
fun cartShippingMethodsRequest(repository: CartRepository, url: String, body: ShippingMethodModel): suspend () -> List<ShippingMethodResponse> =
    { repository.getShippingMethods(url, body) }
