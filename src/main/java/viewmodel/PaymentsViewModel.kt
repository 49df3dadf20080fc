/*
 * Holds the three results of the payment step as separate LiveData, so each call succeeds or fails
 * on its own; this class has no loading code.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.PaymentsRepository
import app.h.k.l.z.android.network.models.order.CreateOrderResponse
import app.h.k.l.z.android.network.models.payments.PaymentMethodResponse

/**
 * The payment step: the payment gateways, the created order and its details, each written by its
 * coroutine in this package (CreateOrderCoroutine, OrderDetailsCoroutine, PaymentMethodsCoroutine).
 */
class PaymentsViewModel(val repository: PaymentsRepository) : ViewModel() {
    val createOrderResult = MutableLiveData<Result<CreateOrderResponse>>()
    /**
     * Typed as Any, so observers must cast the success value themselves.
     */
    val orderDetails = MutableLiveData<Result<Any>>()
    val paymentMethods = MutableLiveData<Result<List<PaymentMethodResponse>>>()
}
