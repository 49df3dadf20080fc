/*
 * Returns the raw product categories with token-less headers.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of product categories.
 */
class ProductCategoryRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getProductCategories(url: String) = api.getProductCategories(url, headers())
}
