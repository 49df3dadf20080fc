/*
 * Sorts monetization items in ascending order of their ad position, compared as integer values.
 */
package app.api

import app.h.k.l.z.android.network.models.defaultData.AppMonetizationDataItem

import java.util.Comparator

class AdPositionComparator: Comparator<AppMonetizationDataItem> {
    override fun compare(a: AppMonetizationDataItem, b: AppMonetizationDataItem): Int =
        a.ad_position.toInt() compareTo b.ad_position.toInt()
}
