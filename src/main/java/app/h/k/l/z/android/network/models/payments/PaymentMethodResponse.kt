package app.h.k.l.z.android.network.models.payments

/**
 * One payment gateway: its id, title and whether it can be used for the chosen shipping.
 */
data class PaymentMethodResponse(
    val id: String? = null,
    val title: String? = null,
    val enabled: Boolean? = null
)
