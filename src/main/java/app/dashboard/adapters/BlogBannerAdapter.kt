/*
 * Binds a fixed list of dashboard posts to banner pages inflated from layout_item_blog_banner.
 * Nothing here changes the list after construction, so the page count is always its size.
 */
package app.dashboard.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Value

import extensions.loadImage

/**
 * The pages of the dashboard's blog banner (a ViewPager2): one post each, its featured image under
 * its title; a tap hands the post to onPostSelected.
 */
class BlogBannerAdapter(
    private val posts: List<Value>,
    private val onPostSelected: (Value) -> Unit
) : RecyclerView.Adapter<BlogBannerAdapter.BannerViewHolder>() {

    /**
     * Finds the image and title views once per holder, so binding runs no lookups.
     */
    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivBanner: ImageView = view.findViewById(R.id.iv_blog_banner)
        val tvBannerTitle: TextView = view.findViewById(R.id.tv_blog_banner_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder =
        BannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_blog_banner, parent, false))

    override fun getItemCount(): Int = posts.size

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val post = posts[position]
        // Loads the image only for a non-null, non-empty source; otherwise the image view is left
        // as it is.
        if (!post.featured_image_src.isNullOrEmpty()) holder.ivBanner.loadImage(post.featured_image_src)
        // The rendered title is HTML, parsed and flattened to plain text, so "A &amp; B" shows as
        // "A & B"; a null title shows as an empty string.
        holder.tvBannerTitle.text = Html.fromHtml(post.title.rendered ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        // The listener captures this position's post, and each rebind replaces it.
        holder.itemView.setOnClickListener { onPostSelected(post) }
    }
}
