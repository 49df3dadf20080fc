/*
 * All three calls run inside safeApiCall with token-less headers. createOrder copies params into a
 * new HashMap before setting payment_method, so the caller's map is left unchanged, and any
 * payment_method already in params is overwritten.
 */
package app.data

import app.api.ApiService
import app.h.k.l.z.android.network.models.order.GetOrderDetails
import app.viewmodel.BasePresenter

/**
 * Server calls of payment methods and orders.
 */
class PaymentsRepository(api: ApiService) : BasePresenter(api) {
    /** Posts the order to the endpoint [url] with [paymentMethod] as its payment_method. */
    suspend fun createOrder(url: String, params: HashMap<String, Any>, paymentMethod: String) =
        safeApiCall { api.postOrder(url, headers(), HashMap(params).apply { this["payment_method"] = paymentMethod }) }
    suspend fun getOrderDetails(url: String, details: GetOrderDetails) = safeApiCall { api.postOrderDetails(url, headers(), details) }
    suspend fun getPaymentMethods(url: String) = safeApiCall { api.getPaymentMethods(url, headers()) }
}
