package app.h.k.l.z.android.network.models.defaultData

/** One ad entry of the app monetization data; entries are ordered by ad_position. */
data class AppMonetizationDataItem(val ad_position: String = "")
