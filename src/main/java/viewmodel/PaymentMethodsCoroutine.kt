/*
 * Fetches the available payment methods for a URL and publishes them on PaymentsViewModel.
 */
package viewmodel

class PaymentMethodsCoroutine(
    private val viewModel: PaymentsViewModel,
    private val url: String
) {

    suspend fun run() {
        viewModel.paymentMethods.value =
            viewModel.repository.getPaymentMethods(url = url)
    }
}
