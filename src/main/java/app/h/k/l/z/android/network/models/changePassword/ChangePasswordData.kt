package app.h.k.l.z.android.network.models.changePassword

/**
 * The change-password reply, whose body carries nothing the app reads.
 */
class ChangePasswordData
