package app.h.k.l.z.android.network.response

/**
 * The JSON body of a failed call: the server's message for the user.
 */
data class ErrorBody(val message: String? = null)
