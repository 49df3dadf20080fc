package app.h.k.l.z.android.network.models.shipping

/**
 * One shipping method offered for the address: instance id, title, method id, cost and tax.
 */
data class ShippingMethodResponse(
    val id: String? = null,
    val title: String? = null,
    val method_id: String? = null,
    val cost: String = "",
    val tax: String = ""
)
