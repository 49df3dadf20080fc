/*
 * Typed holder for the payment-method screen's views, each passed in by the caller; getRoot
 * returns the RelativeLayout root that ViewBinding needs to set the screen's content.
 */
package databinding

import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.payments.AMSPaymentsComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_payment_method (the payment method chooser): title bar, checkout button,
 * payments view and progress bar.
 */
class PaymentMethodBinding(
    private val rootView: RelativeLayout,
    val titleBar: AMSTitleBar,
    val checkoutButton: AMSButtonView,
    val paymentMethodsComposeView: AMSPaymentsComposeView,
    val progressBar: ProgressBar
) : ViewBinding {
    /**
     * Narrows getRoot's return type to RelativeLayout, so callers need no cast.
     */
    override fun getRoot(): RelativeLayout = rootView
}
