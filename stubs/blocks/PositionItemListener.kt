package blocks

import filter.FilterOption

/**
 * Stand-in for the UI library's post block item (the library is not served): one block of a post
 * or page screen. type says what it is (1 and 12 title, 4 image, 14 content, 13 tags).
 */
class PositionItemListener {
    var type: Int = 0
    var text: String = ""
    var title: String = ""
    var publishDate: String = ""
    var authorName: String? = null
    var imageUrl: String? = null
    var aspectRatio: String = ""
    var sticky: Boolean = false
    var categories: ArrayList<FilterOption> = arrayListOf()
    var tags: ArrayList<FilterOption> = arrayListOf()
}
