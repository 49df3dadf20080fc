package app.h.k.l.z.android.network.models.userProfile

/**
 * The signed-in customer's profile: names, email, reward points and both addresses.
 */
data class UserProfileData(
    val id: Int = 0,
    val first_name: String? = null,
    val last_name: String? = null,
    val name: String? = null,
    val email: String = "",
    val ams_rewards_points_balance: Int = 0,
    val billing: Billing? = null,
    val shipping: Shipping? = null
)
