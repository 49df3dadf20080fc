package app.h.k.l.z.android.network.models.order

/**
 * A store order, as created or listed: its number, status and total, and the URLs that open its
 * payment page.
 */
data class CreateOrderResponse(
    val id: Int? = null,
    val status: String? = null,
    val total: String? = null,
    val order_checkout_payment_url: String? = null,
    val payment_url: String? = null
)
