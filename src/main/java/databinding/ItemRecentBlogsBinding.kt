/*
 * Holds one recent-blog item whose root is a CardView, alongside a separate cardView field, the
 * compose background view, the image, the date and the title; getRoot returns the root typed as
 * View.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.composeview.AmsComposeView

/**
 * Binding of layout_item_recent_blogs: one recent-blog card (background view, image, date, title);
 * the root is the card itself.
 */
class ItemRecentBlogsBinding(
    private val rootView: CardView,
    val compView: AmsComposeView,
    val cardView: CardView,
    val ivRecentBlog: ImageView,
    val tvRecentBlogDate: TextView,
    val tvRecentBlogTitle: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView
}
