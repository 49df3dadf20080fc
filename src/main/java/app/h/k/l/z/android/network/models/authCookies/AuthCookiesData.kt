package app.h.k.l.z.android.network.models.authCookies

/**
 * The signed-in user's site cookie: its name suffix and value, handed to the web view.
 */
data class AuthCookiesData(val cookie_hash: String? = null, val wordpress_logged_in_: String? = null)
