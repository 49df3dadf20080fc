/*
 * Returns the raw pages result for the given query map.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the pages list.
 */
class PageListRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getPages(url: String, queryMap: HashMap<String, Any>) = api.getPages(url, headers(), queryMap)
}
