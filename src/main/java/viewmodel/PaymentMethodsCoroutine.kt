package viewmodel

class PaymentMethodsCoroutine(
    private val viewModel: PaymentsViewModel,
    private val userId: String
) {

    /**
     * Call on the main thread, because LiveData.value is assigned directly.
     */
    suspend fun run() {
        viewModel.paymentMethods.value =
            viewModel.repository.getPaymentMethods(url = userId)
    }
}
