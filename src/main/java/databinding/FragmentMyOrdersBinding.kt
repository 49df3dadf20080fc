/*
 * Inflates the my-orders layout and binds the title bar, the home button, the orders list, the
 * progress bar and the no-orders block through one generic find helper. The helper's return type
 * comes from each constructor slot, so the arguments must follow the constructor's parameter
 * order. Swapping two ids of different view types would still compile and fail only at run time.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_my_orders: title bar, the orders, the no-orders block with its button and
 * the progress bar.
 */
class FragmentMyOrdersBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val btnHome: AMSButtonView,
    val rvMyOrders: RecyclerView,
    val progressBar: ProgressBar,
    val rlNoOrders: RelativeLayout
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMyOrdersBinding {
            val view = inflater.inflate(R.layout.fragment_my_orders, parent, false)
            // Attaching happens after inflation, so the returned binding's root is the same view
            // whether or not it is added to the parent.
            if (attachToParent) parent?.addView(view)
            return FragmentMyOrdersBinding(
                view as LinearLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.btn_home),
                find(view, R.id.rv_my_orders),
                find(view, R.id.progress_bar),
                find(view, R.id.rl_no_orders)
            )
        }

        /**
         * findChildViewById searches the inflated root's children for the id; a null result
         * becomes a NullPointerException carrying the full resource name in package:type/entry
         * form.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
