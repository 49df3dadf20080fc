package listeners

import com.appmysite.baselibrary.titlebar.TitleBarListener

import pagelist.CategoryChild

/**
 * Stand-in for the UI library's page-list listener (the library is not served): the list's
 * title-bar presses, a tap on a page, the retry after the no-internet message, and the list given
 * by setPagesList asking to be drawn and then reporting that it is shown.
 */
interface PagesListener : TitleBarListener {
    fun onPositionItemChanged(item: CategoryChild)
    fun setupComposeContent()
    fun setupPageListView()
    fun hideLoading()
}
