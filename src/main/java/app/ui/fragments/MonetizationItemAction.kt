/*
 * Each invoke sorts a copy of the items with AdPositionComparator, takes the one at position and
 * passes only its ad_position to AdService.showAdDialog.
 */
package app.ui.fragments

import adservice.AdService

import app.api.AdPositionComparator
import app.h.k.l.z.android.network.models.defaultData.AppMonetizationDataItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData

/**
 * Shows the monetization item at position (the items in ad_position order) as an ad dialog over
 * the fragment's activity, through the ad service. A position past the items shows nothing.
 */
class MonetizationItemAction(
    private val position: Int,
    private val defaultData: DefaultData,
    private val fragment: MonetizationFragment,
    private val monetizationItems: List<AppMonetizationDataItem>
) : () -> Unit {
    override fun invoke() {
        // getOrNull makes a negative or too-large position return quietly instead of throwing;
        // sortedWith returns a new list, so monetizationItems keeps its order.
        val item = monetizationItems.sortedWith(AdPositionComparator()).getOrNull(position) ?: return
        AdService.showAdDialog(fragment.requireActivity(), item.ad_position)
    }
}
