package app.h.k.l.z.android.network.models.rewards

/**
 * The effective-discount request: the customer, the points to redeem and the cart lines.
 */
data class EffectiveRewardsDiscountModel(
    val userId: String = "",
    val coupon_code: String = "",
    val line_items: ArrayList<LineItemsRewards> = arrayListOf()
)
