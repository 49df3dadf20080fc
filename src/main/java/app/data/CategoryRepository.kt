/*
 * Calls about category lists, wrapped in different ways.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of category lists.
 */
class CategoryRepository(api: ApiService) : BasePresenter(api) {
    /**
     * Wrapped here in safeApiCall.
     */
    suspend fun getCustomCategories(url: String) = safeApiCall { api.getCustomPages(url, headers()) }
    /**
     * Returns the raw result; blogCategoriesRequest hands it to safeApiCall.
     */
    suspend fun getBlogCategories(url: String) = api.getBlogCategories(url, headers())
}
