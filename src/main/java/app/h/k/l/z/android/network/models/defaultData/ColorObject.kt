/*
 * Colour settings nest as object, app_data, then a list of hex items; every level may be null.
 */
package app.h.k.l.z.android.network.models.defaultData

/**
 * A colour setting sent as an object beside its plain hex form (the `*_object` fields): one
 * colour, or several for a gradient.
 */
data class ColorObject(val app_data: ColorAppData? = null)

data class ColorAppData(val colors: List<ColorItem>? = null)

data class ColorItem(val hex: String? = null)
