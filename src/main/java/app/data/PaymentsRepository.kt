package app.data

import app.api.ApiService
import app.h.k.l.z.android.network.models.order.GetOrderDetails
import app.viewmodel.BasePresenter

/**
 * Server calls of payment methods and orders.
 */
class PaymentsRepository(api: ApiService) : BasePresenter(api) {
    /** Posts the order to the endpoint [orderId] with [paymentMethod] as its payment_method. */
    suspend fun createOrder(orderId: String, params: HashMap<String, Any>, paymentMethod: String) =
        safeApiCall { api.postOrder(orderId, headers(), HashMap(params).apply { this["payment_method"] = paymentMethod }) }
    suspend fun getOrderDetails(orderId: String, details: GetOrderDetails) = safeApiCall { api.postOrderDetails(orderId, headers(), details) }
    suspend fun getPaymentMethods(userId: String) = safeApiCall { api.getPaymentMethods(userId, headers()) }
}
