/*
 * Requests order details for the given URL and details object, then stores the reply on
 * PaymentsViewModel.
 */
package viewmodel

import app.h.k.l.z.android.network.models.order.GetOrderDetails

class OrderDetailsCoroutine(
    private val viewModel: PaymentsViewModel,
    private val url: String,
    private val details: GetOrderDetails
) {

    suspend fun run() {
        viewModel.orderDetails.value =
            viewModel.repository.getOrderDetails(url = url, details = details)
    }
}
