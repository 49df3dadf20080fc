package app.h.k.l.z.android.network.models.forgotPassword

/**
 * The reset-link reply, whose body carries nothing the app reads.
 */
class ForgotPasswordData
