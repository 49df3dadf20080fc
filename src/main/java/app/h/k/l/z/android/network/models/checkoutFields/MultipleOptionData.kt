package app.h.k.l.z.android.network.models.checkoutFields

/**
 * One option of a multiselect checkout field and whether it is ticked.
 */
data class MultipleOptionData(val name: String? = null, var isSelected: Boolean = false)
