/*
 * Packages a monetization tap as a no-argument callback that forwards its four values to a new
 * MonetizationItemAction.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.defaultData.AppMonetizationDataItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData

class MonetizationDialogAction(
    val position: Int,
    val defaultData: DefaultData,
    val fragment: MonetizationFragment,
    val monetizationItems: List<AppMonetizationDataItem>
) : () -> Unit {
    override fun invoke() {
        // requireActivity throws if the fragment is detached, which stops the call before the
        // delegation.
        fragment.requireActivity()
        MonetizationItemAction(
            position, defaultData, fragment, monetizationItems
        ).invoke()
    }
}
