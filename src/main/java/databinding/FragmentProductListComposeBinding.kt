/*
 * Inflates the product-list layout and binds the title bar, the library's product-list view, a
 * separate ComposeView and a progress bar through one find helper, throwing on any missing id. The
 * product-list view and the ComposeView are bound as distinct fields, so the layout must contain
 * both ids.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.compose.ui.platform.ComposeView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.productlist.AMSProductListComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_product_list_compose (the product list): title bar, the product-list view,
 * the compose view the list is drawn in and the progress bar.
 */
class FragmentProductListComposeBinding(
    private val rootView: LinearLayout,
    val titleBarPosts: AMSTitleBar,
    val amsProductListComposeView: AMSProductListComposeView,
    val cvProductList: ComposeView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentProductListComposeBinding {
            val view = inflater.inflate(R.layout.fragment_product_list_compose, parent, false)
            // Skipped when parent is null; the returned root is the same view either way.
            if (attachToParent) parent?.addView(view)
            return FragmentProductListComposeBinding(
                view as LinearLayout,
                find(view, R.id.title_bar_posts),
                find(view, R.id.ams_product_list_compose_view),
                find(view, R.id.cv_product_list),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * Returns the child with the given id, typed as the call site expects; if the child is
         * absent, it throws a NullPointerException naming the resource.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
