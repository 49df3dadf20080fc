package app.model

/**
 * Stand-in for the UI library's side-menu item (the library is not served): what one menu row
 * shows and what the screen needs to open it when tapped.
 */
class MenuItem {
    var iconUrl: String? = null
    var title: String? = null
    var status: Int? = null
    var type: String? = null
    var url: String? = null
    var individualSelectedItemId: String? = null
    var slug: String? = null
    var restBase: String? = null
    var itemTitle: String? = null
    var postType: String? = null
    var objectType: String? = null
    var objectId: String? = null
    var objectDetail: String? = null
    var value: String? = null
    var isCustomPro: Boolean = false
    var applyIconColor: Boolean = false
    var children: ArrayList<MenuItem> = ArrayList()
}
