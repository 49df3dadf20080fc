package app.h.k.l.z.android.network.models.cart

/**
 * One store coupon: its code, amount and whether it grants free shipping.
 */
data class CouponModelElement(
    val code: String? = null,
    val amount: String? = null,
    val free_shipping: Boolean? = null
)
