package app.h.k.l.z.android.network.models.defaultData

/** One side-menu entry from the theme's menu settings; entries nest through children. */
data class CustomProMenus(
    val status: Int? = null,
    val item_name: String? = null,
    val item_type: String? = null,
    val item_title: String? = null,
    val item_icon: String? = null,
    val item_icon_type: String? = null,
    val item_icon_flaticon_color: String? = null,
    val web_view_url: String? = null,
    val individual_selected_item_id: String? = null,
    val slug: String? = null,
    val rest_base: String? = null,
    val post_type: String? = null,
    val `object`: String? = null,
    val object_id: String? = null,
    val object_detail: String? = null,
    val is_custom_pro: Boolean? = null,
    val value: String? = null,
    val children: List<CustomProMenus>? = null
) {
    /** The positional form the side menu builds from a clicked item; the unnamed slots are not kept. */
    constructor(
        status: Int?, unused2: Any?, item_name: String?, item_type: String?, unused5: Any?, unused6: Any?,
        unused7: Any?, rest_base: String?, slug: String?, post_type: String?, item_title: String?,
        web_view_url: String?, individual_selected_item_id: String?, unused14: Any?, unused15: Any?,
        unused16: Any?, `object`: String?, object_id: String?, object_detail: String?, is_custom_pro: Boolean?,
        unused21: Any?, unused22: Any?
    ) : this(
        status = status, item_name = item_name, item_type = item_type, item_title = item_title,
        web_view_url = web_view_url, individual_selected_item_id = individual_selected_item_id, slug = slug,
        rest_base = rest_base, post_type = post_type, `object` = `object`, object_id = object_id,
        object_detail = object_detail, is_custom_pro = is_custom_pro
    )
}
