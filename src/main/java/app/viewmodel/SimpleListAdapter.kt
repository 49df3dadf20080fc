/*
 * Generic single-layout RecyclerView adapter. Each holder's row is inflated from layoutResId and
 * bound by calling bindRow with the current items list. The Callback constructor adapts the
 * two-method interface into such a bindRow.
 */
package app.viewmodel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over one row layout: each row is inflated from layoutResId and handed to
 * bindRow (position, item, the whole list, row view) to bind.
 */
class SimpleListAdapter<T>(
    private val layoutResId: Int,
    initialItems: List<T>,
    private val bindRow: (position: Int, item: T, list: List<T>, view: View) -> Unit
) : RecyclerView.Adapter<SimpleListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Row callbacks of the second form: onBind fills a row with its item, onClick answers a tap.
     */
    interface Callback<T> {
        fun onClick(view: View, data: T, position: Int)
        fun onBind(view: View, data: T, position: Int) {}
    }

    constructor(layoutResId: Int, initialItems: List<T>, callback: Callback<T>) : this(layoutResId, initialItems, { position, item, _, view ->
        callback.onBind(view, item, position)
        // The listener captures item and position at bind time; notifyDataSetChanged rebinds every
        // visible row, so they stay current after setItems.
        view.setOnClickListener { callback.onClick(view, item, position) }
    })

    /**
     * The shown list; changes made to it in place reach the screen only when update or setItems
     * notifies the RecyclerView.
     */
    private var items: List<T> = initialItems

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bindRow(position, items[position], items, holder.itemView)
    }

    /** Shows a new list. */
    fun setItems(list: List<T>) {
        items = list
        // Rebinds all rows rather than computing which ones changed.
        notifyDataSetChanged()
    }

    /** Rebinds the rows with the list given (the same list changed in place, or a new one). */
    fun update(list: List<T>) = setItems(list)
}
