/*
 * Exposes one LiveData that holds the latest order-creation response for observers.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.h.k.l.z.android.network.models.order.CreateOrderResponse

class CreateOrderViewModel : ViewModel() {

    val createOrderResult = MutableLiveData<CreateOrderResponse>()
}
