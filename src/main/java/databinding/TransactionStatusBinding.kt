/*
 * Typed holder for the transaction-result screen's views, all passed in by the caller; getRoot
 * returns the FrameLayout root, narrowed from View so callers need no cast.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.button.AMSButtonView

/**
 * Binding of fragment_transaction (the transaction result): action button, status image, home
 * link, message and label.
 */
class TransactionStatusBinding(
    private val rootView: FrameLayout,
    val btnAction: AMSButtonView,
    val ivTransactionStatus: ImageView,
    val tvHome: TextView,
    val tvMessage: TextView,
    val tvTransactionLabel: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
