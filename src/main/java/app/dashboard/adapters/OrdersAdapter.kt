/*
 * Shows paged orders as single TextViews built in code, each filled from the order_number_status
 * string resource. Null placeholders and items that are not orders are skipped when binding, and
 * OrderDiff matches orders by id.
 */
package app.dashboard.adapters

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.order.CreateOrderResponse

import utils.PriceFormatter

/**
 * My Orders' paged orders: one row per order with its number, status and total; a tap passes the
 * order to onOrderSelected with openOrder true (open the order).
 */
class OrdersAdapter(
    private val context: Context,
    private val onOrderSelected: (order: CreateOrderResponse, openOrder: Boolean) -> Unit
) : PagingDataAdapter<Any, OrdersAdapter.OrderViewHolder>(OrderDiff) {

    /**
     * The whole row is one TextView, which also takes the tap.
     */
    class OrderViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val text = TextView(context)
        text.setTextColor(Color.BLACK)
        /**
         * Padding in pixels, not dp.
         */
        text.setPadding(24, 24, 24, 24)
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return OrderViewHolder(text)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        // A null placeholder or a non-order item returns early, so the holder keeps its old text
        // and listener.
        val order = getItem(position) as? CreateOrderResponse ?: return
        // Fills the resource's three arguments in order: the id as text, the status (empty if
        // null), and the total formatted by PriceFormatter with this context (an empty string when
        // null).
        holder.text.text = context.getString(R.string.order_number_status, order.id.toString(), order.status.orEmpty(),
            PriceFormatter.formatPrice(context, order.total.orEmpty()))
        // Always passes true; this list never sends false.
        holder.text.setOnClickListener { onOrderSelected(order, true) }
    }

    private object OrderDiff : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any) =
            (oldItem as? CreateOrderResponse)?.id == (newItem as? CreateOrderResponse)?.id

        @Suppress("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }
}
