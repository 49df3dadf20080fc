/*
 * Reads the saved monetization items, sorts them with AdPositionComparator and shows at most two
 * banners, each through AdService with the given placement.
 */
package utils

import android.app.Activity
import android.view.ViewGroup

import adservice.AdService

import app.api.AdPositionComparator
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData

/**
 * Loads a screen's banner ads (the monetization implementation other than "1") through the ad
 * service: the store's monetization items, in ad_position order, fill the top ad view first and
 * then the bottom one. No stored items, no ads.
 */
class AdLoader(private val activity: Activity) {

    @Suppress("UNUSED_PARAMETER")
    fun loadAds(activity: Activity, defaultData: DefaultData, placement: String, top: ViewGroup, bottom: ViewGroup) {
        val items = ApiData.getAppMonetizationData(activity)?.sortedWith(AdPositionComparator()) ?: return
        // Index 0 fills top and index 1 fills bottom; a single item fills only top, and a third
        // item is dropped. The items' own data is not passed to AdService.
        items.take(2).forEachIndexed { index, _ ->
            AdService.showBanner(activity, placement, if (index == 0) top else bottom)
        }
    }
}
