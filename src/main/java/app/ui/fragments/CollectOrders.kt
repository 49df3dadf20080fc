/*
 * Hands every value of presenter.pagingFlow to an AdapterCollector built on this fragment.
 */
package app.ui.fragments

/**
 * Suspends until pagingFlow completes or the calling coroutine is cancelled.
 */
suspend fun MyOrdersFragment.collectOrders() {
    presenter.pagingFlow.collect(AdapterCollector(this@collectOrders))
}
