package app.h.k.l.z.android.network.models.defaultData

/** An ad placement for the product categories page, from the theme's Android monetization settings. */
data class ProductCategoryPageAd(val ad_unit_id: String? = null, val ad_position: String? = null)
