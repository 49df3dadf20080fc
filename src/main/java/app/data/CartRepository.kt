package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the cart.
 */
class CartRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getCountries(url: String) = api.getCountries(url, headers())
    suspend fun getRewards(url: String) = api.getRewards(url, headers())
}
