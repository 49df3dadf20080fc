package com.appmysite.baselibrary.productlist

import app.models.ListItem

/**
 * Stand-in for the UI library's product-list listener (the library is not served): a tap on a
 * product, a change of its quantity in the cart from the list, and the sort and filter buttons.
 */
interface ProductListListener {
    fun openProduct(item: ListItem)
    fun updateCartItem(item: ListItem, quantity: Int)
    fun showSortDialog()
    fun openFilterScreen()
}
