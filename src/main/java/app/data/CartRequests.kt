package app.data

import app.h.k.l.z.android.network.models.countries.CountryData
import app.h.k.l.z.android.network.models.rewards.RewardsData

/**
 * The cart screen's requests, each handed to BasePresenter.safeApiCall as a suspend function.
 */
fun cartCountryRequest(repository: CartRepository, url: String): suspend () -> CountryData =
    { repository.getCountries(url) }

fun cartRewardsRequest(repository: CartRepository, url: String): suspend () -> RewardsData =
    { repository.getRewards(url) }
