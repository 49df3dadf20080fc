package blocks

/**
 * Stand-in for the UI library's post block list (the library is not served): the blocks of a
 * post or page screen by position.
 */
class PostBlockList {
    val items = sortedMapOf<Int, PositionItemListener>()

    fun add(position: Int, item: PositionItemListener) {
        items[position] = item
    }
}
