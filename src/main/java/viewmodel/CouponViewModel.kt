/*
 * Holds coupon screen state as LiveData fields that views both observe and set. Only
 * appliedCoupons is a plain list, so changing it notifies no observer. refreshCart re-sends the
 * cart list, and markCompleted raises the completion flag.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.cart.CouponModelElement
import app.h.k.l.z.android.network.models.shipping.Coupons

class CouponViewModel : ViewModel() {

    val discount = MutableLiveData<Float>()
    val shippingCoupons = MutableLiveData<List<Coupons>>()
    val cartCoupons = MutableLiveData<ArrayList<CouponModelElement>>()
    val cartItems = MutableLiveData<ArrayList<CartProductItem>>()
    val isApplying = MutableLiveData<Boolean>()
    val isCompleted = MutableLiveData<Boolean>()
    val couponCode = MutableLiveData<String>()
    val subtotal = MutableLiveData<Float>()
    val isEnabled = MutableLiveData<Boolean>()

    var appliedCoupons = arrayListOf<CouponModelElement>()

    /**
     * Tells the cart's observers that the stored cart changed: the current items are sent again.
     */
    fun refreshCart() {
        // Setting the same list again still notifies observers, since LiveData dispatches on every
        // set; with no list stored yet nothing is sent.
        cartItems.value?.let { cartItems.value = it }
    }

    fun markCompleted() {
        isCompleted.value = true
    }
}
