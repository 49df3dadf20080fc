/*
 * Collects PagingData emissions and submits each one to the product detail view's paging adapter;
 * while that adapter is null, emissions are dropped rather than queued.
 */
package app.ui.fragments

import android.util.Log
import androidx.paging.PagingData
import app.models.ListItem
import kotlinx.coroutines.flow.FlowCollector

class RelatedProductsCollector(
    private val fragment: ProductDetailFragment
) : FlowCollector<PagingData<ListItem>> {
    override suspend fun emit(value: PagingData<ListItem>) {
        val view = fragment.binding.productsView
        if (view.pagingAdapter != null) {
            Log.d("Base Library", "Inside Submit list")
            view.pagingAdapter!!.submitData(value)
        }
    }
}
