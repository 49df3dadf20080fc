/*
 * Click handler for a related product card's +. It reads the count shown on the card, asks
 * ProductDetailFragment to store one more, then writes the new count back.
 */
package app.ui.fragments

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.network.models.asyncDashboard.Value

/**
 * A related-product card's +: one more of the product in the cart, shown in the card's count.
 */
class CartIncrementListener(
    private val item: Value,
    private val count: TextView,
    private val recyclerView: RecyclerView,
    private val cartView: RelativeLayout,
    private val fragment: ProductDetailFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The count on screen is the source. Blank or non-numeric text counts as 0, so the first
        // tap stores 1.
        val quantity = (count.text.toString().toIntOrNull() ?: 0) + 1
        fragment.addOrUpdateCart(fragment, item, quantity)
        count.text = quantity.toString()
    }
}
