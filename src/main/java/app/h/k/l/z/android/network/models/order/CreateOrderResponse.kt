package app.h.k.l.z.android.network.models.order

/**
 * A store order, as created or listed: the URLs that open its payment page.
 */
data class CreateOrderResponse(
    val order_checkout_payment_url: String? = null,
    val payment_url: String? = null
)
