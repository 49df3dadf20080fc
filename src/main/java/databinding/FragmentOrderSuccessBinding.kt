package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_order_success (the placed order): title bar and the order's details.
 */
class FragmentOrderSuccessBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val tvOrderDetails: TextView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOrderSuccessBinding {
            val view = inflater.inflate(R.layout.fragment_order_success, parent, false)
            if (attachToParent) parent?.addView(view)
            return FragmentOrderSuccessBinding(
                view as LinearLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.tv_order_details)
            )
        }

        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
