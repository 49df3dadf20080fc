package app.ui.fragments

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector

class RelatedProductsCollector (
    private val fragment: ProductDetailsFragment
) : FlowCollector<PagingData<RelatedProductsModel>> {

    override suspend fun emit(value: PagingData<RelatedProductsModel>) {
        val adapter = ProductDetailsFragment.bindingFor(fragment).relatedProductsView
        // If gridAdapter is null, the emitted PagingData is dropped.
        adapter.gridAdapter?.run {
            androidx.lifecycle.q0_2.v(
                "Base Library",
                "Inside Submit Grid"
            )
            // submitData suspends, so the next emission waits until this one is handled.
            submitData(value)
        }
    }
}
