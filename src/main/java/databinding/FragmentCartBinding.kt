/*
 * View binding for the cart screen. inflate builds the layout, optionally attaches it to parent,
 * and resolves every cart view by id: the lines list, the coupon controls, the totals, the
 * shipping methods and the checkout button. clCartWithItems is kept as a plain View and
 * clCartBlankState as a TextView, so callers reach them only through those types.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

import shipping.ShippingMethodsView

/**
 * Binding of fragment_cart (the cart with its coupon field): title bar, empty state, the lines,
 * coupon input and applied coupons, totals with the rewards entry, shipping methods, checkout button and progress bar.
 */
class FragmentCartBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val clCartBlankState: TextView,
    val clCartWithItems: View,
    val rvCart: RecyclerView,
    val couponInput: EditText,
    val btnApplyCoupon: AMSButtonView,
    val rvCoupons: RecyclerView,
    val tvSubtotal: TextView,
    val tvRedeemRewards: TextView,
    val tvRewardsDiscount: TextView,
    val tvTotal: TextView,
    val shippingMethodsView: ShippingMethodsView,
    val cartBottomView: AMSButtonView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCartBinding {
            // Inflated detached, with parent supplying layout params; attachment happens on the
            // next line only when requested and parent is non-null.
            val view = inflater.inflate(R.layout.fragment_cart, parent, false)
            if (attachToParent) parent?.addView(view)
            // Each find result is typed by its constructor slot, so the argument order must match
            // the parameter list. A view of another class under one of these ids throws
            // ClassCastException.
            return FragmentCartBinding(
                view as LinearLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.cl_cart_blank_state),
                find(view, R.id.cl_cart_with_items),
                find(view, R.id.rv_cart),
                find(view, R.id.coupon_input),
                find(view, R.id.btn_apply_coupon),
                find(view, R.id.rv_coupons),
                find(view, R.id.tv_subtotal),
                find(view, R.id.tv_redeem_rewards),
                find(view, R.id.tv_rewards_discount),
                find(view, R.id.tv_total),
                find(view, R.id.shipping_methods_view),
                find(view, R.id.cart_bottom_view),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * Throws NullPointerException naming the resource of any id absent from the layout.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
