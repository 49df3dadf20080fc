package app.h.k.l.z.android.network.models.pagesData

/** A page title as the server renders it (may hold HTML). */
data class Title(val rendered: String? = null)
