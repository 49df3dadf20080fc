package app.h.k.l.z.android.network.models.shipping

/**
 * The shipping-methods request body; nothing in the app sets a field on it.
 */
class ShippingMethodModel
