package app.ui.fragments

import androidx.lifecycle.Logger
import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector

class RelatedProductsCollector(
    private val fragment: ProductDetailsFragment
) : FlowCollector<PagingData<RelatedProducts>> {
    override suspend fun emit(value: PagingData<RelatedProducts>) {
        val view = ProductDetailsFragment.bindingFor(fragment).relatedProductsList
        // Pages emitted before the list has a paging adapter are dropped, not queued.
        if (view.pagingAdapter != null) {
            Logger.log("Base Library", "Inside Submit list")
            // submitData suspends until this PagingData is superseded, so later emissions wait
            // here.
            view.pagingAdapter!!.submitData(value)
        }
    }
}
