package app.h.k.l.z.android.network.models.reviews

/** One product review as the paged review list names it; the same server item as ReviewDataItem. */
typealias Review = ReviewDataItem
