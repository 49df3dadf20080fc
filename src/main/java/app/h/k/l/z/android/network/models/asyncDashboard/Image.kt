package app.h.k.l.z.android.network.models.asyncDashboard

/** One product image in full and medium size; isSelected marks the image shown in the gallery. */
data class Image(
    val src: String = "",
    val medium: String = "",
    var isSelected: Boolean = false
)
