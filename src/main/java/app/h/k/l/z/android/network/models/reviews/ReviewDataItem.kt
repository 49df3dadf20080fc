package app.h.k.l.z.android.network.models.reviews

/** One product review: who wrote it, its status, star rating, date and text (HTML). */
data class ReviewDataItem(
    val reviewer: String? = null,
    val status: String? = null,
    val rating: Float = 0f,
    val date_created: String = "",
    val review: String = ""
)
