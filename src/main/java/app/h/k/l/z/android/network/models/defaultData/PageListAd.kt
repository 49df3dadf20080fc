package app.h.k.l.z.android.network.models.defaultData

/** An ad placement for the page lists, from the theme's Android monetization settings. */
data class PageListAd(val ad_unit_id: String? = null, val ad_position: String? = null)
