package filter

/**
 * Stand-in for the UI library's filter option (the library is not served; its filter view lists
 * these): one filter or one of its terms, the terms below it and whether the user ticked it.
 */
class FilterOption {
    var id: String? = null
    var label: String? = null
    var isSelected: Boolean = false
    var options: ArrayList<FilterOption>? = null
    val childCount: Int get() = options?.size ?: 0
}
