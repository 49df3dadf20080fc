/*
 * View binding for the post list that also wires its adapter. inflate finds the RecyclerView and
 * attaches the given PostListAdapter to it. It then finds the remaining views and keeps the
 * adapter on the binding, so the screen can feed it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R
import app.listview.PostListAdapter

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of blog_post (the post list): title bar, progress bar and the posts, with postList the
 * paged adapter the screen gives them.
 */
class BlogPostBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val progressBar: ProgressBar,
    val rvPosts: RecyclerView,
    val postList: PostListAdapter
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean, postList: PostListAdapter): BlogPostBinding {
            val view = inflater.inflate(R.layout.blog_post, parent, false)
            if (attachToParent) parent?.addView(view)
            val rvPosts = find<RecyclerView>(view, R.id.rv_posts)
            // Set before the binding exists, so rvPosts already has an adapter whenever the screen
            // first reads it; a missing rv_posts has already thrown before this line.
            rvPosts.adapter = postList
            return BlogPostBinding(view as LinearLayout, find(view, R.id.ams_title_bar), find(view, R.id.progress_bar), rvPosts, postList)
        }

        /**
         * Throws NullPointerException with the missing view's resource name.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
