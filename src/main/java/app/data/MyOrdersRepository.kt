/*
 * Sends the caller's token with the orders query map.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the orders list.
 */
class MyOrdersRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getOrders(url: String, token: String, queryMap: HashMap<String, Any>) = api.getOrders(url, headers(token), queryMap)
}
