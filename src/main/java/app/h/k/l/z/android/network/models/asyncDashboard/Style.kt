package app.h.k.l.z.android.network.models.asyncDashboard

import app.h.k.l.z.android.network.models.defaultData.ColorObject

/** The look of one dashboard section: its view type, colours, banner text and column counts. */
data class Style(
    val view_type: String? = null,
    val section_bg_color: String? = null,
    val section_bg_color_object: ColorObject? = null,
    val section_heading_color: String = "",
    val section_heading_color_object: ColorObject? = null,
    val section_button_color: String? = null,
    val section_button_color_object: ColorObject? = null,
    val section_button_text_color: String = "",
    val section_button_text_color_object: ColorObject? = null,
    val main_banner_text: String? = null,
    val main_banner_font_size: String = "",
    val main_banner_font_name: String? = null,
    val main_banner_font_color: String? = null,
    val main_banner_font_color_object: ColorObject? = null,
    val main_banner_solid_color: String? = null,
    val main_banner_solid_color_object: ColorObject? = null,
    val blog_categories_columns: Int = 0,
    val blog_categories_shape: String? = null,
    val blog_categories_text_color: String? = null,
    val blog_categories_text_color_object: ColorObject? = null,
    val blog_categories_bg_color: String? = null,
    val blog_categories_bg_color_object: ColorObject? = null,
    val product_categories_columns: Int = 0
)
