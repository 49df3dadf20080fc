package app.h.k.l.z.android.network.models.checkoutFields

/**
 * The store's checkout form: its billing, shipping and additional field definitions.
 */
data class CheckoutFieldData(
    val checkout_billing_fields: List<CustomCheckoutField>? = null,
    val checkout_shipping_fields: List<CustomCheckoutField>? = null,
    val checkout_additional_fields: List<CustomCheckoutField>? = null
)
