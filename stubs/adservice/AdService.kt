package adservice

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * Stand-in for the ad network the app's ads come from (not served here): it shows a plain grey
 * "Ad" banner in the view it is given, or a plain ad dialog. The app is always on the unpaid
 * plan here, so ads are never turned off by a purchase.
 */
object AdService {

    /** Whether the user paid to remove ads: never, with this stand-in. */
    fun isAdFree(): Boolean = false

    fun showBanner(activity: Activity, placement: String, container: ViewGroup) {
        if (isAdFree()) return
        val banner = TextView(activity)
        banner.text = "Ad ($placement)"
        banner.gravity = Gravity.CENTER
        banner.setBackgroundColor(Color.LTGRAY)
        banner.setTextColor(Color.DKGRAY)
        container.removeAllViews()
        container.addView(banner, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120))
        container.visibility = ViewGroup.VISIBLE
    }

    fun showAdDialog(activity: Activity, placement: String) {
        if (isAdFree()) return
        AlertDialog.Builder(activity).setMessage("Ad ($placement)").setPositiveButton(android.R.string.ok, null).show()
    }
}
