/*
 * Inflates the order-status layout and binds the title bar, the status text, a platform WebView
 * and a progress bar through the shared find helper, throwing for any id that is not found. The
 * WebView is a plain android.webkit.WebView, and no settings or client are applied to it here.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_order_status (the order's status): title bar, status line, payment page web
 * view and progress bar.
 */
class FragmentOrderStatusBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val tvOrderStatus: TextView,
    val webView: WebView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOrderStatusBinding {
            // attachToRoot false makes the inflater return the layout's LinearLayout root, which
            // the cast below relies on.
            val view = inflater.inflate(R.layout.fragment_order_status, parent, false)
            if (attachToParent) parent?.addView(view)
            return FragmentOrderStatusBinding(
                view as LinearLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.tv_order_status),
                find(view, R.id.web_view),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * The call site chooses the generic T; a null lookup becomes a NullPointerException naming
         * the id's resource.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
