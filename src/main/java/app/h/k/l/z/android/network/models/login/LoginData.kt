package app.h.k.l.z.android.network.models.login

/**
 * The sign-in reply: the token pair the app sends back as "token_type access_token".
 */
data class LoginData(val token_type: String? = null, val access_token: String? = null)
