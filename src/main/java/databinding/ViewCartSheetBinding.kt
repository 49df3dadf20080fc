/*
 * Wraps an already inflated sheet view: bind casts it to its FrameLayout root and finds the panel,
 * close icon and continue button by id, failing at once if any of them is missing.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.button.AMSButtonView

/**
 * Binding of layout_view_cart_sheet (the product screen's "view cart" sheet): its panel, close
 * icon and the button that opens the cart.
 */
class ViewCartSheetBinding(
    private val rootView: FrameLayout,
    val clMain: ConstraintLayout,
    val ivClose: ImageView,
    val btnContinue: AMSButtonView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The view passed must be the sheet's own root; a view of any other type fails the
         * FrameLayout cast with ClassCastException.
         */
        fun bind(view: View): ViewCartSheetBinding = ViewCartSheetBinding(
            view as FrameLayout,
            find(view, R.id.cl_main),
            find(view, R.id.iv_close),
            find(view, R.id.btn_continue)
        )

        /**
         * A null from findChildViewById becomes an exception naming the missing resource.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
