/*
 * The picked order arrives only as its label, not as an index.
 */
package app.ui.fragments

/**
 * Told which sort order was picked in FilterSortDialog, by its label.
 */
interface SortListener {
    fun onSortSelected(item: String)
}
