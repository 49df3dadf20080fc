package app.h.k.l.z.android.network.models.reviews

/** One page of a product's reviews. */
class ReviewData : ArrayList<ReviewDataItem>()
