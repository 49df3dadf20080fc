package app.h.k.l.z.android.network.models.customMenu

/**
 * One navigation menu item with the object it links to and its child items; rest_base names a
 * post type's listing (the custom-posts endpoint's type).
 */
data class CustomMenuItem(
    val title: String = "",
    val type: String = "",
    val url: String = "",
    val post_type: String = "",
    val `object`: String = "",
    val object_id: String = "",
    val rest_base: String? = null,
    val children: List<CustomMenuItem> = emptyList()
)
