/*
 * Compares DashboardDataItem.position alone and returns negative, zero or positive in the same way
 * as the positions compare.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem

/**
 * Orders the dashboard sections by their position, lowest first; equal positions keep the
 * server's order.
 */
class DashboardPositionComparator : Comparator<DashboardDataItem> {
    override fun compare(a: DashboardDataItem, b: DashboardDataItem): Int = a.position.compareTo(b.position)
}
