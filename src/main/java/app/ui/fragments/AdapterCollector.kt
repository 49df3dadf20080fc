/*
 * Feeds each PagingData value emitted by a flow into the given fragment's adapter through
 * submitData.
 */
package app.ui.fragments

import androidx.paging.PagingData
import kotlinx.coroutines.flow.FlowCollector

class AdapterCollector(private val fragment: MyOrdersFragment) : FlowCollector<PagingData<Any>> {
    override suspend fun emit(value: PagingData<Any>) {
        fragment.mAdapter.submitData(value)
    }
}
