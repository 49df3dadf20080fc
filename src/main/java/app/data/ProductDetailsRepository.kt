/*
 * Variations and related products go through their call classes, while getProduct and
 * relatedProducts hit ApiService directly and return raw results.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of product details, variations, reviews and related products.
 */
class ProductDetailsRepository(api: ApiService) : BasePresenter(api) {
    suspend fun productVariations(url: String) = ProductVariationsCall(this, url).call()
    suspend fun getRelatedProducts(url: String) = RelatedProductsCall(this, url).call()
    suspend fun getProduct(url: String) = api.getValue(url, headers())
    suspend fun relatedProducts(url: String, queryMap: HashMap<String, Any>) = api.getValueList(url, headers(), queryMap)
}
