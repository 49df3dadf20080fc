/*
 * Holder of the filter screen's two views, passed in by its creator; nothing here inflates or
 * looks them up.
 */
package databinding

import android.widget.RelativeLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.posts.AMSFilterComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_product_filter_compose: the title bar over the filter view.
 */
class FilterBinding(
    private val rootView: RelativeLayout,
    val titleBar: AMSTitleBar,
    val filterComposeView: AMSFilterComposeView
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}
