/*
 * Passes true to observePosts to reload, then clears the spinner as soon as that call returns.
 */
package app.ui.refresh

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ui.fragments.BlogListFragment

/**
 * The blog list's pull-to-refresh: reloads the posts from the first page and ends the spinner.
 */
class SwipeRefreshListener(private val fragment: BlogListFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.observePosts(true)
        fragment.binding.swipeRefresh.isRefreshing = false
    }
}
