package app.h.k.l.z.android.network.models.settings

/** One store setting: its id, its value (text or a list of texts) and, for the catalog order, its option labels. */
data class SettingsDataItem(
    val id: String? = null,
    val value: Any? = null,
    val options: SettingsOptions = SettingsOptions()
)

data class SettingsOptions(
    val price: String? = null,
    val price_desc: String? = null,
    val date: String? = null,
    val rating: String? = null,
    val popularity: String? = null,
    val menu_order: String? = null
)
