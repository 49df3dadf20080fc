/*
 * Holder of the blog list screen's views, passed in by its creator rather than looked up here. The
 * screen drives rvPosts, swipeRefresh and the ad slots through these fields.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_custom_search (the blog list): ad slots, title bar, the list and grid
 * buttons, the no-blogs image, progress bar, the posts and their pull-to-refresh.
 */
class BlogListBinding(
    private val rootView: FrameLayout,
    val adView: LinearLayout,
    val adViewBottom: LinearLayout,
    val amsPostTitleBar: AMSTitleBar,
    val ivGrid: ImageView,
    val ivList: ImageView,
    val ivNoBlog: ImageView,
    val progressBar: ProgressBar,
    val rvPosts: RecyclerView,
    val swipeRefresh: SwipeRefreshLayout
) : ViewBinding {
    /**
     * Returns the FrameLayout type itself, so callers need no cast.
     */
    override fun getRoot(): FrameLayout = rootView
}
