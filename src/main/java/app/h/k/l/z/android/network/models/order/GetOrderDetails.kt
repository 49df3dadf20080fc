package app.h.k.l.z.android.network.models.order

/**
 * The order-details request body; nothing in the app sets a field on it.
 */
class GetOrderDetails
