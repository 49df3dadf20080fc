/*
 * Shows the recent blog posts as cards with image, title and date, and passes a tapped post to
 * onBlogSelected. onCreateViewHolder builds the view binding by hand, checking each required child
 * view in turn, and onBindViewHolder fills it from the post and the section Style. The card colour
 * comes from the style in one of two ways: a colour object is handed to the compose view through
 * AppConfig, and otherwise a plain colour string tints the card background.
 */
package app.dashboard.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Style
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import coil.load
import coil.transform.RoundedCornersTransformation
import com.appmysite.baselibrary.composeview.AmsComposeView
import databinding.ItemRecentBlogsBinding
import config.AppConfig
import utils.PriceFormatter

class RecentBlogsAdapter(
    val blogs: List<Value>,
    val style: Style,
    val onBlogSelected: (Value) -> Unit
) :
    RecyclerView.Adapter<RecentBlogsAdapter.RecentBlogViewHolder>() {

    /**
     * Holds only the binding; its root becomes the RecyclerView item view.
     */
    class RecentBlogViewHolder(val binding: ItemRecentBlogsBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return blogs.size
    }

    override fun onBindViewHolder(holder: RecentBlogViewHolder, position: Int) {
        val blog = blogs[position]
        with(holder.binding) {
            // The colour object takes precedence; the plain section_button_color string is used
            // only when the object is null.
            val buttonObjectColor= style.section_button_color_object
            if (buttonObjectColor == null) {
                // With neither value set, the card keeps whatever background colour it already
                // had.
                if (style.section_button_color.isNullOrEmpty()) {
                } else {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read, such as an empty or malformed colour.
                    cardView.setCardBackgroundColor(
                        ColorStateList.valueOf(Color.parseColor(style.section_button_color))
                    )
                }
            } else {
                compView.setComposeData(AppConfig.toComposeData(buttonObjectColor.app_data))
            }
            if (!blog.featured_image_src.isNullOrEmpty()) {
                val strImageUrl = blog.featured_image_src
                // Coil loads the image asynchronously, showing the placeholder until it arrives,
                // and rounds all four corners by 10 pixels.
                ivRecentBlog.load(strImageUrl) {
                    placeholder(R.drawable.img_placeholder)
                    transformations(RoundedCornersTransformation(10f, 10f, 10f, 10f))
                }
            }
            // Without one, the placeholder replaces a recycled card's image.
            else ivRecentBlog.load(R.drawable.img_placeholder)
            // The title may contain HTML markup and entities; it is rendered and flattened to
            // plain text, with a null title giving an empty string.
            tvRecentBlogTitle.text =
                Html.fromHtml(blog.title.rendered ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
            // The raw date string goes through PriceFormatter.formatDate before display.
            tvRecentBlogDate.text = PriceFormatter.formatDate(blog.date)

            // The listener sits on the card, so taps anywhere on the card select this post.
            cardView.setOnClickListener {
                onBlogSelected(blog)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentBlogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_recent_blogs, parent, false)
        // Bind the item views, reporting the first one that is missing
        var missingId = R.id.comp_view
        // missingId is advanced before each lookup, so if, say, the date view is absent the
        // exception names tv_recent_blog_date.
        val compView = view.findViewById<AmsComposeView>(R.id.comp_view)
        if (compView != null) {
            // The inflated root must itself be a CardView, otherwise this cast throws
            // ClassCastException.
            val cardView = view as CardView
            missingId = R.id.iv_recent_blog
            val ivRecentBlog = view.findViewById<ImageView>(R.id.iv_recent_blog)
            if (ivRecentBlog != null) {
                missingId = R.id.tv_recent_blog_date
                val tvRecentBlogDate = view.findViewById<TextView>(R.id.tv_recent_blog_date)
                if (tvRecentBlogDate != null) {
                    missingId = R.id.tv_recent_blog_title
                    val tvRecentBlogTitle = view.findViewById<TextView>(R.id.tv_recent_blog_title)
                    if (tvRecentBlogTitle != null) {
                        // The same CardView fills two constructor slots, once as the root and once
                        // as the card field.
                        return RecentBlogViewHolder(
                            ItemRecentBlogsBinding(
                                cardView,
                                compView,
                                cardView,
                                ivRecentBlog,
                                tvRecentBlogDate,
                                tvRecentBlogTitle
                            )
                        )
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; the message gives the full resource
        // name of that view.
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }
}
