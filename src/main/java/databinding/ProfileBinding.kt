/*
 * Typed holder for the profile screen. The caller passes the title bar, the cl rows, their vw
 * separators and the texts; the delete row and progress bar are looked up from the root when the
 * binding is made. getRoot returns that ConstraintLayout root.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.composeview.AmsComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_profile: the title bar, the greeting and email, the account rows with their
 * separators, the version, and the delete-account row and progress bar found from the root.
 */
class ProfileBinding(
    private val rootView: ConstraintLayout,
    val amsComposeView: AmsComposeView,
    val amsTitleBar: AMSTitleBar,
    val clAddress: ConstraintLayout,
    val clChat: ConstraintLayout,
    val clLogin: ConstraintLayout,
    val clLogout: ConstraintLayout,
    val clOrders: ConstraintLayout,
    val clPassword: ConstraintLayout,
    val clProfile: ConstraintLayout,
    val clRewards: ConstraintLayout,
    val clSettings: ConstraintLayout,
    val ivChat: ImageView,
    val tvChat: TextView,
    val tvEmail: TextView,
    val tvRewards: TextView,
    val tvUsername: TextView,
    val tvVersionName: TextView,
    val vwAddress: View,
    val vwLogin: View,
    val vwLogout: View,
    val vwOrders: View,
    val vwPassword: View,
    val vwProfile: View,
    val vwRewards: View,
    val vwSettings: View
) : ViewBinding {
    /**
     * Looked up once, during construction, by findViewById, which searches the root's whole view
     * tree; the other views arrive as arguments instead.
     */
    val clDelete: ConstraintLayout = rootView.findViewById(R.id.cl_delete)
    val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)

    override fun getRoot(): ConstraintLayout = rootView
}
