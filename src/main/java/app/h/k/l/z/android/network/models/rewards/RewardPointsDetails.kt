package app.h.k.l.z.android.network.models.rewards

/**
 * Points already applied as a discount on the rewards screen.
 */
data class RewardPointsDetails(val appliedPoints: Int = 0)
