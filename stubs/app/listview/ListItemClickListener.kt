package app.listview

import app.models.ListItem

/**
 * Stand-in for the UI library's product-list listener (the library is not served): what the list
 * reports when the user picks or taps its items.
 */
interface ListItemClickListener {
    fun onSelectionChanged(selectedItems: List<ListItem>?)
    fun onItemSelected(item: ListItem)
    fun openProduct(item: ListItem)
}
