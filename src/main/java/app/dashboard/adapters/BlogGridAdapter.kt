/*
 * Turns a fixed list of dashboard posts into grid cells inflated from layout_item_popular_blogs,
 * with the same image, title and tap binding as BlogBannerAdapter.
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
 * The dashboard's 2x2 blog grid: one cell per post with its featured image and title; a tap hands
 * the post to onBlogSelected.
 */
class BlogGridAdapter(
    private val blogs: List<Value>,
    private val onBlogSelected: (Value) -> Unit
) : RecyclerView.Adapter<BlogGridAdapter.BlogViewHolder>() {

    /**
     * Finds both child views once per holder, so binding runs no findViewById.
     */
    class BlogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivBlog: ImageView = view.findViewById(R.id.iv_blog)
        val tvBlogTitle: TextView = view.findViewById(R.id.tv_blog_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogViewHolder =
        BlogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_popular_blogs, parent, false))

    override fun getItemCount(): Int = blogs.size

    /**
     * position indexes the constructor's list directly, and that list never changes here.
     */
    override fun onBindViewHolder(holder: BlogViewHolder, position: Int) {
        val blog = blogs[position]
        // Loads only a non-empty image source; otherwise the cell's current image stays.
        if (!blog.featured_image_src.isNullOrEmpty()) holder.ivBlog.loadImage(blog.featured_image_src)
        // Flattens the rendered HTML title to plain text, and a null title gives empty text.
        holder.tvBlogTitle.text = Html.fromHtml(blog.title.rendered ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        // Each rebind replaces the listener with one that holds this cell's post.
        holder.itemView.setOnClickListener { onBlogSelected(blog) }
    }
}
