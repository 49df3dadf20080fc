package app.listener

import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.models.ListItem

/**
 * The screen behind a product paging source: it gets each loaded page and the empty state, and
 * gives the source its context (first: the store's stock format, second: the Context).
 */
interface ListViewModel {
    fun setEmptyState(isEmpty: Boolean) {}
    fun setProducts(products: List<Value>?) {}
    fun setListItems(items: List<ListItem>) {}
    fun setItems(items: List<Value>?) {}
    fun getContextPair(): Pair<Any, Any>
}
