package pagelist

import com.appmysite.baselibrary.titlebar.TitleBarListener

/**
 * Stand-in for the UI library's category-list listener (the library is not served): the list's
 * title-bar presses, a tap on a category and a tap on the arrow that opens its subcategories.
 */
interface CategoryListener : TitleBarListener {
    fun onCategoryClick(category: CategoryChild)
    fun onCategoryChildrenClick(category: CategoryChild) {}
}
