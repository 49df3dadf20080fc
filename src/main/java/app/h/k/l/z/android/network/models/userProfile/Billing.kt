package app.h.k.l.z.android.network.models.userProfile

/**
 * A billing address, from the profile or saved locally; country and state hold codes.
 */
data class Billing(
    val first_name: String = "",
    val last_name: String = "",
    val company: String = "",
    val email: String = "",
    val phone: String = "",
    val address_1: String = "",
    val address_2: String = "",
    val city: String = "",
    val state: String = "",
    val postcode: String = "",
    val country: String = ""
)
