/*
 * A mutable holder whose items default to null, which FilterSortDialog treats as empty.
 */
package app.ui.fragments

/**
 * What FilterSortDialog offers: the sort orders in their order.
 */
class FilterData {
    var items: List<SortOption>? = null
}
