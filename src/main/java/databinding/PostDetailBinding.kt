/*
 * Inflates the post layout and finds each child by its id in one call, so a screen gets typed
 * views at once; a missing id fails here rather than on first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import blocks.PostBlocksView

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_post_detail (a post or page): title bar, progress bar, timeout image, the
 * post's blocks and its related posts.
 */
class PostDetailBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val progressBar: ProgressBar,
    val ivTimeout: ImageView,
    val postBlocks: PostBlocksView,
    val tvRelatedPosts: TextView,
    val rvRelatedPosts: RecyclerView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PostDetailBinding {
            // Inflating with attachToRoot false returns the layout's own root, not the parent,
            // which the LinearLayout cast below relies on; attaching is then done with addView.
            val view = inflater.inflate(R.layout.fragment_post_detail, parent, false)
            // With a null parent, nothing is attached even when attachToParent is true, and the
            // binding is still returned.
            if (attachToParent) parent?.addView(view)
            return PostDetailBinding(
                view as LinearLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.progress_bar),
                find(view, R.id.iv_timeout),
                find(view, R.id.post_blocks),
                find(view, R.id.tv_related_posts),
                find(view, R.id.rv_related_posts)
            )
        }

        /**
         * findChildViewById returns null when no child has the id; that null becomes an exception
         * naming the resource. Only the first missing view, in argument order, is reported.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
