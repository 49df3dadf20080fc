package app.h.k.l.z.android.network.models.facebook

/**
 * A Facebook sign-in result: the account's email, access token and user id.
 */
data class FacebookLogin(val email: String? = null, val token: String? = null, val id: String? = null)
