/*
 * View binding for the checkout form. inflate builds the layout and optionally attaches it to
 * parent. It then resolves the billing and shipping field containers, the option rows with their
 * tick images, the button and the progress bar. llContainerBilling and llContainerShipping are
 * LinearLayouts, so views added to them stack one after another.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_checkout_field_editor (the checkout form): title bar, the billing and
 * shipping containers the fields are built into with their labels, the ship-to-different-address,
 * create-account and update-profile rows with their ticks, the continue button and the progress bar.
 */
class FragmentCheckoutFieldEditorBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val amsButton: AMSButtonView,
    val tvBillingLabel: TextView,
    val llContainerBilling: LinearLayout,
    val clShipDiffAddress: ConstraintLayout,
    val ivShipDiffAddress: ImageView,
    val tvShippingLabel: TextView,
    val llContainerShipping: LinearLayout,
    val clCreateAccount: ConstraintLayout,
    val ivCreateAccount: ImageView,
    val clUpdateAccount: ConstraintLayout,
    val ivUpdateAccount: ImageView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCheckoutFieldEditorBinding {
            // parent supplies layout params only; attaching is left to the following line, so a
            // null parent or a false flag leaves the tree detached.
            val view = inflater.inflate(R.layout.fragment_checkout_field_editor, parent, false)
            if (attachToParent) parent?.addView(view)
            // Thirteen child views follow the root positionally, and each slot's type drives
            // find's cast. Reordering the arguments either throws ClassCastException or binds the
            // wrong view.
            return FragmentCheckoutFieldEditorBinding(
                view as FrameLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.ams_button),
                find(view, R.id.tv_billing_label),
                find(view, R.id.ll_container_billing),
                find(view, R.id.cl_ship_diff_address),
                find(view, R.id.iv_ship_diff_address),
                find(view, R.id.tv_shipping_label),
                find(view, R.id.ll_container_shipping),
                find(view, R.id.cl_create_account),
                find(view, R.id.iv_create_account),
                find(view, R.id.cl_update_account),
                find(view, R.id.iv_update_account),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * Looks only among the root's descendants and throws NullPointerException naming the
         * missing resource.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
