package com.appmysite.baselibrary.productlist

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

import app.models.ListItem

/**
 * Stand-in for the UI library's product list (the library is not served), drawn where setData is
 * called: the filter and sort buttons the screen allows over a list or a two-column grid of the
 * paged products, each with its name, price and stock label and, where the store allows adding
 * from the list, an "Add to cart" button that turns into a quantity stepper. Presses go to the
 * listener. EmptyListView draws the no-products message.
 */
class AMSProductListComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val composeView: ComposeView? = ComposeView(context)

    private var listener: ProductListListener? = null

    init {
        addView(composeView)
    }

    fun setListener(productListListener: ProductListListener) {
        listener = productListListener
    }

    @Composable
    fun setData(items: LazyPagingItems<ListItem>, isGrid: Boolean, filterAllow: Boolean, sortAllow: Boolean) {
        Column {
            Row {
                if (filterAllow) Button("Filter") { listener?.openFilterScreen() }
                if (sortAllow) Button("Sort") { listener?.showSortDialog() }
            }
            if (isGrid) {
                LazyVerticalGrid(columns = GridCells.Fixed(2)) {
                    items(items.itemCount) { index -> items[index]?.let { Product(it) } }
                }
            } else {
                LazyColumn {
                    items(items.itemCount) { index -> items[index]?.let { Product(it) } }
                }
            }
        }
    }

    @Composable
    fun EmptyListView() {
        Text("No products found", modifier = Modifier.padding(16.dp))
    }

    @Composable
    private fun Product(item: ListItem) {
        var quantity by remember(item.id) { mutableStateOf(item.cartQuantity) }
        Column(modifier = Modifier.fillMaxWidth().clickable { listener?.openProduct(item) }.padding(8.dp)) {
            Text(item.title.orEmpty())
            Text(item.salePrice)
            if (item.label.isNotEmpty()) Text(item.label)
            if (item.showAddToCart) {
                if (quantity == 0) {
                    Button("Add to cart") { quantity = 1; listener?.updateCartItem(item, quantity) }
                } else {
                    Row {
                        Button("-") { quantity -= 1; listener?.updateCartItem(item, quantity) }
                        Text(quantity.toString(), modifier = Modifier.padding(8.dp))
                        Button("+") { quantity += 1; listener?.updateCartItem(item, quantity) }
                    }
                }
            }
        }
    }

    @Composable
    private fun Button(text: String, onClick: () -> Unit) {
        Text(text, modifier = Modifier.clickable(onClick = onClick).padding(8.dp))
    }
}
