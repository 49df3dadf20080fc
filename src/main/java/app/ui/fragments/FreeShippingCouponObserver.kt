package app.ui.fragments

import androidx.lifecycle.Observer
import app.h.k.l.z.android.network.models.cart.CouponModelElement

class FreeShippingCouponObserver(private val coupons: ArrayList<app.h.k.l.z.android.network.models.shipping.Coupons>) : Observer<Any> {
    /**
     * Appends every free-shipping coupon on each change and never clears the list. A null
     * free_shipping, amount or code throws.
     */
    override fun onChanged(data: Any) {
        (data as ArrayList<CouponModelElement>).forEachIndexed { index, _ ->
            if (data[index].free_shipping!!) {
                val coupon = app.h.k.l.z.android.network.models.shipping.Coupons()
                coupon.setAmount(data[index].amount!!)
                coupon.setCode(data[index].code!!)
                coupons.add(coupon)
            }
        }
    }
}
