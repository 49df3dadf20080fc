/*
 * Returns raw search results; queryMap carries the search terms and paging.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the global search.
 */
class CustomSearchRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getSearchResults(url: String, queryMap: HashMap<String, Any>) = api.getPosts(url, headers(), queryMap)
}
