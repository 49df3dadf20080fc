package app.ui.fragments

/**
 * One sort order offered in FilterSortDialog: its label, its place and whether it is the applied one.
 */
data class SortOption(val label: String?, val index: Int, val selected: Boolean)
