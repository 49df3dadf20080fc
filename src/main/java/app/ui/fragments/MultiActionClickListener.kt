package app.ui.fragments

import android.app.AlertDialog
import android.view.View
import app.h.k.l.z.android.ui.activities.HomeActivity
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * The action code decides how target is cast: 0 means a dialog, 1 means ProductDetailFragment,
 * and anything else means AMSTitleBar. A mismatched target throws ClassCastException.
 */
class MultiActionClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> (target as AlertDialog).dismiss()
            1 -> {
                val fragment = target as ProductDetailFragment
                (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
            }
            else -> {
                val bar = target as AMSTitleBar
                try {
                    bar.searchField!!.text.clear()
                    // A failing listener is logged and does not undo the field clear above it.
                    try {
                        bar.titleBarListener?.onSearchCleared()
                    } catch (e: Exception) { e.printStackTrace() }
                } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }
}
