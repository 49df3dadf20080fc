package app.listeners

/**
 * Told by the orders paging source whether the list has nothing to show.
 */
interface EmptyStateListener {
    fun setEmptyState(isEmpty: Boolean)
}
