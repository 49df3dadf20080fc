package app.h.k.l.z.android.network.models.adminLogout

/**
 * The logout reply, whose body carries nothing the app reads.
 */
class EmptyClass
