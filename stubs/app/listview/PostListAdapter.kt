/*
 * Rows are bare TextViews showing the title and the item's price HTML. A tap calls onClick first,
 * then the listener's openProduct when one is set. Diff matches rows by id.
 */
package app.listview

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.models.ListItem

/**
 * Stand-in for the UI library's paged product list adapter (the library is not served): one row
 * per item with its title and price; a tap goes to onClick and to the list's listener.
 */
class PostListAdapter(
    private val context: Context,
    private val isGrid: Boolean,
    private val onClick: (ListItem) -> Unit
) : PagingDataAdapter<ListItem, PostListAdapter.Holder>(Diff) {

    var listener: ListItemClickListener? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(context)
        text.setTextColor(Color.BLACK)
        text.setPadding(16, 16, 16, 16)
        text.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (isGrid) text.textSize = 12f
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position) ?: return
        holder.text.text = Html.fromHtml("${item.title.orEmpty()}<br/>${item.priceHtml}", Html.FROM_HTML_MODE_COMPACT)
        holder.text.setOnClickListener {
            onClick(item)
            listener?.openProduct(item)
        }
    }

    private object Diff : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
    }
}
