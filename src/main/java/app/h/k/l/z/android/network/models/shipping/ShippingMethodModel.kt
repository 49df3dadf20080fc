package app.h.k.l.z.android.network.models.shipping

/**
 * The shipping-methods request body: the destination country (code) of the cart's address.
 */
class ShippingMethodModel(val country: String = "")
