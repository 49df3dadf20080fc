/*
 * Posts the cart's shipping address model through a prepared request and publishes the wrapped
 * reply for the cart screen.
 */
package viewmodel

import app.data.cartShippingMethodsRequest
import app.h.k.l.z.android.network.models.shipping.ShippingMethodModel
import app.viewmodel.BasePresenter

/** The shipping methods for the cart's address. Main thread only (LiveData value). */
suspend fun CartViewModel.loadShippingMethods(url: String, body: ShippingMethodModel) {
    shippingMethodsResult.value = BasePresenter.safeApiCall(cartShippingMethodsRequest(repository, url, body))
}
