package filter

/**
 * Stand-in for the UI library's filter-view listener (the library is not served): the view asks
 * the screen for its options when the listener is set (populateFilters) and hands over the ticked
 * options when the user applies them (onFiltersSelected).
 */
interface FilterListener {
    fun onFiltersSelected(options: List<FilterOption>)
    fun populateFilters()
}
