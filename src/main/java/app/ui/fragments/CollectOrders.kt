package app.ui.fragments

import viewmodel.CustomPagesViewModel

/**
 * Suspends until pagingFlow completes or the calling coroutine is cancelled. The view model must
 * be a CustomPagesViewModel, or the cast throws.
 */
suspend fun MyOrdersFragment.collectOrders() {
    (presenter as CustomPagesViewModel).pagingFlow.collect(AdapterCollector(this@collectOrders))
}
