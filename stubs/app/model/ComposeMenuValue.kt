package app.model

import app.colors.ColorData

/**
 * Stand-in for the UI library's new slider-menu content (the library is not served): its primary
 * and secondary items and the style the menu draws them in.
 */
class ComposeMenuValue {
    var primaryMenuItems: ArrayList<MenuItem> = ArrayList()
    var secondaryMenuItems: ArrayList<MenuItem> = ArrayList()

    var menuBackground: ColorData? = null
    var menuText: String? = null
    var menuBarType: String? = null
    var isDefaultStyle: Boolean = true
    var menuBorderColor: String? = null
    var menuTextColor: String? = null
    var logoUrl: String = ""

    var primaryTextColor: String? = null
    var primaryIconColor: String? = null
    var primaryGridBorderColor: String? = null
    var primaryGridBackground: ColorData? = null
    var primaryIconShape: String? = null
    var primaryShowGridLayout: Boolean = false
    var primaryShowText: Boolean = true
    var primaryShowIcons: Boolean = true
    var primaryGridColumn: Int? = null

    var secondaryTextColor: String? = null
    var secondaryIconColor: String? = null
    var secondaryGridBorderColor: String? = null
    var secondaryGridBackground: ColorData? = null
    var secondaryIconShape: String? = null
    var secondaryShowGridLayout: Boolean = false
    var secondaryShowText: Boolean = true
    var secondaryShowIcons: Boolean = true
    var secondaryGridColumn: Int? = null
}
