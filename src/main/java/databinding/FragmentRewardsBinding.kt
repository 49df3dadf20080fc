/*
 * Inflates the rewards layout and binds the title bar, the balance and minimum lines, the entry
 * field with its status icon and text, the redeem button and the progress bar. Each view is found
 * by id through the find helper. Any missing id stops inflation with a NullPointerException, and
 * the root must be a FrameLayout or the cast throws.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_rewards: the title bar, the points balance and minimum, the points field
 * with its status icon and line, the redeem button and the progress bar.
 */
class FragmentRewardsBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val tvRewardPoints: TextView,
    val tvMinimumPoints: TextView,
    val etCoupon: EditText,
    val ivCouponStatus: ImageView,
    val tvCouponStatus: TextView,
    val btnRedeemRewards: AMSButtonView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentRewardsBinding {
            // With attachToRoot false the inflater returns the FrameLayout root itself; the
            // optional addView below attaches it afterward, so the returned binding is the same
            // either way.
            val view = inflater.inflate(R.layout.fragment_rewards, parent, false)
            if (attachToParent) parent?.addView(view)
            return FragmentRewardsBinding(
                view as FrameLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.tv_reward_points),
                find(view, R.id.tv_minimum_points),
                find(view, R.id.et_coupon),
                find(view, R.id.iv_coupon_status),
                find(view, R.id.tv_coupon_status),
                find(view, R.id.btn_redeem_rewards),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * A null result from the search becomes a NullPointerException whose message names the
         * resource in package:type/entry form.
         */
        private fun <T : View> find(view: View, id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
