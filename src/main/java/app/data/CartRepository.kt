/*
 * Returns raw ApiService results with no token in the headers; CartRequests wraps each one for
 * safeApiCall.
 */
package app.data

import app.api.ApiService
import app.h.k.l.z.android.network.models.shipping.ShippingMethodModel
import app.viewmodel.BasePresenter

/**
 * Server calls of the cart.
 */
class CartRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getCountries(url: String) = api.getCountries(url, headers())
    suspend fun getRewards(url: String) = api.getRewards(url, headers())
    /**
     * The shipping model is sent as the body of a POST.
     */
    suspend fun getShippingMethods(url: String, body: ShippingMethodModel) = api.postShippingMethods(url, headers(), body)
}
