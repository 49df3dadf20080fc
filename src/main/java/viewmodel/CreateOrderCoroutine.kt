/*
 * Sends an order-creation request with its parameters and payment method through the payments
 * repository, then stores the response on PaymentsViewModel.
 */
package viewmodel

class CreateOrderCoroutine(
    private val viewModel: PaymentsViewModel,
    private val url: String,
    private val params: HashMap<String, Any>,
    private val paymentMethod: String
) {

    suspend fun run() {
        // Assigning LiveData.value asserts the main thread, so run has to resume on it after the
        // repository call.
        viewModel.createOrderResult.value =
            viewModel.repository.createOrder(url = url, params = params, paymentMethod = paymentMethod)
    }
}
