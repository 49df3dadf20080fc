package app.h.k.l.z.android.network.models.initData

/** The server's init reply: when the default data last changed. */
data class InitData(val init_updated_at: String = "")
