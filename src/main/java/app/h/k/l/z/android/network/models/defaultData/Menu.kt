/*
 * Side menu settings: the primary and secondary menus each have a status switch, a type, a list of
 * CustomProMenus entries and a list of server menu ids, plus one MenuSettings block for style.
 * Switches are nullable Ints, so keys the JSON omits parse to null.
 */
package app.h.k.l.z.android.network.models.defaultData

/** The theme's side menu: which menus show, their items or server menu ids, and their style. */
data class Menu(
    val menu_type: String? = null,
    val primary_menu_status: Int? = null,
    val custom_pro_menus: List<CustomProMenus>? = null,
    val primary_menu: List<CustomProMenus>? = null,
    val default_menus: List<Int>? = null,
    val secondary_menu_status: Int? = null,
    val secondary_menu_type: String? = null,
    val secondary_menu: List<CustomProMenus>? = null,
    val default_secondary_menu: List<Int>? = null,
    val settings: MenuSettings? = null
)

/**
 * Style for both menus: shared background, border and text colours and the logo, then parallel
 * primary_ and secondary_ groups of colours, icon shape, grid switch and column count, and text
 * and icon switches; menu_logo defaults to an empty string rather than null.
 */
data class MenuSettings(
    val menu_bg_colour_object: ColorObject? = null,
    val menu_border_colour_object: ColorObject? = null,
    val menu_text_colour_object: ColorObject? = null,
    val menu_text: String? = null,
    val menu_bar_type: String? = null,
    val menu_logo: String = "",
    val primary_menu_text_color_object: ColorObject? = null,
    val primary_menu_icon_color_object: ColorObject? = null,
    val primary_menu_grid_border_colour_object: ColorObject? = null,
    val primary_menu_grid_bg_colour_object: ColorObject? = null,
    val primary_menu_icon_shape: String? = null,
    val primary_menu_show_grid_layout: Int? = null,
    val primary_menu_show_text: Int? = null,
    val primary_menu_show_icons: Int? = null,
    val primary_menu_grid_column: Int? = null,
    val secondary_menu_text_color_object: ColorObject? = null,
    val secondary_menu_icon_color_object: ColorObject? = null,
    val secondary_menu_grid_border_color_object: ColorObject? = null,
    val secondary_menu_grid_bg_color_object: ColorObject? = null,
    val secondary_menu_icon_shape: String? = null,
    val secondary_menu_show_grid_layout: Int? = null,
    val secondary_menu_show_text: Int? = null,
    val secondary_menu_show_icons: Int? = null,
    val secondary_menu_grid_column: Int? = null
)
