package app.h.k.l.z.android.network.models.login

/**
 * The verify-user reply: the account's login name, empty when no account has that email.
 */
data class VerifyUserData(val user_login: String? = null)
