/*
 * Holds the dashboard fragment and reaches into its binding directly.
 */
package refresh

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ui.fragments.DashboardFragment

/**
 * The dashboard's pull-to-refresh: clears the built sections and loads the dashboard again.
 */
class RefreshListener(private val fragment: DashboardFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // Cleared first, so the reload doesn't add its sections after the old ones.
        fragment.binding.llContainer.removeAllViews()
        fragment.loadContent()
    }
}
