/*
 * Fetches product lists through safeApiCall, using headers without a token.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of product lists and their filters.
 */
class FilterPresenter(api: ApiService) : BasePresenter(api) {
    suspend fun fetchProducts(url: String, queryMap: HashMap<String, Any>) = safeApiCall { api.getValueList(url, headers(), queryMap) }
}
