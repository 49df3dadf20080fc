/*
 * Copies the parent's current height into the background's layout params, which only works once
 * the parent has been measured.
 */
package app.ui.fragments

import android.widget.RelativeLayout

import com.appmysite.baselibrary.composeview.AmsComposeView

/**
 * Posted on a dashboard section once it is laid out: stretches the section's compose background
 * over the whole section. kind tells which section posted it (0 product lists, 1 blog and
 * category grids, 2 the banner); every kind is sized the same way.
 */
class SectionBackgroundRunnable(
    private val kind: Int,
    private val acvBackground: AmsComposeView,
    private val rlParent: RelativeLayout
) : Runnable {
    override fun run() {
        acvBackground.layoutParams.height = rlParent.height
        // Needed because changing layoutParams alone does not make the view measure again.
        acvBackground.requestLayout()
    }
}
