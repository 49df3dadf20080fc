package app.h.k.l.z.android.network.models.rewards

/**
 * One cart line sent with the effective-discount request.
 */
data class LineItemsRewards(var product_id: String = "", var quantity: Int = 0)
