/*
 * Shows paged posts from a PagingDataAdapter of Any in rows built in code rather than inflated.
 * onCreateViewHolder builds a vertical LinearLayout with a title and a date view. onBindViewHolder
 * fills them from a PostsDataItem and leaves any other item unbound. PostDiff tells the paging
 * adapter which updates are the same item and which have changed contents.
 */
package app.dashboard.adapters

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.h.k.l.z.android.network.models.postsData.PostsDataItem

import utils.PriceFormatter

/**
 * The blog list's paged posts: one row (or grid cell) per post with its title and, when showDate,
 * its publish date; a tap passes the post to onPostSelected.
 */
class BlogListAdapter(
    private val context: Context,
    private val isGrid: Boolean,
    private val showDate: Boolean,
    private val onPostSelected: (PostsDataItem) -> Unit
) : PagingDataAdapter<Any, BlogListAdapter.PostViewHolder>(PostDiff) {

    /**
     * Keeps the row and its two text views, so binding reaches them without a lookup.
     */
    class PostViewHolder(val row: LinearLayout, val title: TextView, val date: TextView) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        /**
         * setPadding takes pixels, not dp, so 24 looks smaller on denser screens.
         */
        row.setPadding(24, 24, 24, 24)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val title = TextView(context)
        title.setTextColor(Color.BLACK)
        /**
         * The setter takes sp: grid cells get 14sp titles and list rows 16sp.
         */
        title.textSize = if (isGrid) 14f else 16f
        val date = TextView(context)
        date.setTextColor(Color.GRAY)
        row.addView(title)
        row.addView(date)
        return PostViewHolder(row, title, date)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        // A null placeholder or a non-post item returns early, leaving the holder's previous text
        // and listener in place.
        val post = getItem(position) as? PostsDataItem ?: return
        holder.title.text = Html.fromHtml(post.title.rendered.orEmpty(), Html.FROM_HTML_MODE_LEGACY).toString()
        holder.date.text = if (showDate) PriceFormatter.formatDate(post.date) else ""
        // GONE rather than INVISIBLE, so the row shrinks when dates are hidden.
        holder.date.visibility = if (showDate) TextView.VISIBLE else TextView.GONE
        holder.row.setOnClickListener { onPostSelected(post) }
    }

    private object PostDiff : DiffUtil.ItemCallback<Any>() {
        /**
         * Items that are not posts give null ids on both sides, so two such items count as the
         * same.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            (oldItem as? PostsDataItem)?.id == (newItem as? PostsDataItem)?.id

        @Suppress("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }
}
