package app.h.k.l.z.android.network.models.rewards

/**
 * The discount the store grants for the points asked to be redeemed.
 */
data class RewardDiscountModel(val effective_discount_value: Double = 0.0)
