package app.ui.fragments

import adapters.AdapterItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each emitted item to the fragment's adapter, in emission order.
 */
class AdapterCollector(private val fragment: MyOrdersFragment) : FlowCollector<AdapterItem> {
    override suspend fun emit(value: AdapterItem) {
        fragment.mAdapter.submit(value)
    }
}
