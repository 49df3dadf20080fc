/*
 * Stores views handed in by its creator. Unlike the inflating bindings, it performs no lookups, so
 * a missing view must be caught where the binding is built.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_address (built by AddressFragment.createBinding): title bar, the billing and
 * shipping lines with their edit icons, the create/update-account rows, the continue button and
 * progress bar.
 */
class AddressBinding(
    private val rootView: FrameLayout,
    val amsButton: AMSButtonView,
    val amsTitleBar: AMSTitleBar,
    val clButtonAction: ConstraintLayout,
    val clCreateAccount: ConstraintLayout,
    val clUpdateAccount: ConstraintLayout,
    val ivCreateAccount: ImageView,
    val ivEditBilling: ImageView,
    val ivEditShipping: ImageView,
    val ivUpdateAccount: ImageView,
    val progressBar: ProgressBar,
    val tvBillingAddress: TextView,
    val tvBillingCompany: TextView,
    val tvBillingEmail: TextView,
    val tvBillingName: TextView,
    val tvBillingPhone: TextView,
    val tvShippingAddress: TextView,
    val tvShippingCompany: TextView,
    val tvShippingName: TextView
) : ViewBinding {
    /**
     * Typed as View, so callers that need FrameLayout members must cast.
     */
    override fun getRoot(): View = rootView
}
