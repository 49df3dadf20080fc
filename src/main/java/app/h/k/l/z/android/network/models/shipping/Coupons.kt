package app.h.k.l.z.android.network.models.shipping

/**
 * A free-shipping coupon taken from the cart's coupons: its amount and code.
 */
data class Coupons(var amount: String? = null, var code: String? = null) {
    @JvmName("putAmount")
    fun setAmount(amount: String) {
        this.amount = amount
    }

    @JvmName("putCode")
    fun setCode(code: String) {
        this.code = code
    }
}
