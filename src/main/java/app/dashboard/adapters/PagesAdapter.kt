/*
 * Binds a fixed list of dashboard pages to rows inflated from layout_item_home_page, with a title
 * only and no image.
 */
package app.dashboard.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Value

/**
 * The dashboard's pages list: one row per page with its title; a tap hands the page to
 * onPageSelected.
 */
class PagesAdapter(
    private val pages: List<Value>,
    private val onPageSelected: (Value) -> Unit
) : RecyclerView.Adapter<PagesAdapter.PageViewHolder>() {

    /**
     * Finds the title view once per holder.
     */
    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPageTitle: TextView = view.findViewById(R.id.tv_page_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_home_page, parent, false))

    /**
     * The list is fixed at construction, so the count never changes.
     */
    override fun getItemCount(): Int = pages.size

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = pages[position]
        // The rendered title is HTML: "About &amp; Help" shows as "About & Help", and a null title
        // as empty text.
        holder.tvPageTitle.text = Html.fromHtml(page.title.rendered ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        // The listener captures this page and is replaced on each rebind.
        holder.itemView.setOnClickListener { onPageSelected(page) }
    }
}
