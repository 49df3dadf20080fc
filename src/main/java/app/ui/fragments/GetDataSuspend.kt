package app.ui.fragments

import viewmodel.MyOrdersViewModel

/**
 * Suspends until pagingFlow completes or the calling coroutine is cancelled. The view model must
 * be a MyOrdersViewModel, or the cast throws.
 */
suspend fun MyOrdersFragment.getDataSuspend() {
    (presenter as MyOrdersViewModel).pagingFlow.collect(AdapterCollector(this@getDataSuspend))
}
