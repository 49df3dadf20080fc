package app.h.k.l.z.android.network.models.customMenu

/** One navigation menu item with the object it links to and its child items. */
data class CustomMenuItem(
    val title: String = "",
    val type: String = "",
    val url: String = "",
    val post_type: String = "",
    val `object`: String = "",
    val object_id: String = "",
    val children: List<CustomMenuItem> = emptyList()
)
