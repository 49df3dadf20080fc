package app.h.k.l.z.android.network.models.submitReview

/** The server's answer to a posted review: the product it was filed under. */
data class SubmitReviewData(val product_id: Int? = null)
