package app.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.h.k.l.z.android.network.models.asyncDashboard.Value

/**
 * A related-product card's −: one less of the product in the cart; at none the line leaves the
 * cart and the card shows its add button again.
 */
class CartDecrementListener(
    private val plus: ImageView,
    private val minus: ImageView,
    private val addButton: ImageView,
    private val count: TextView,
    private val item: Value,
    private val fragment: ProductDetailFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val quantity = ((count.text.toString().toIntOrNull() ?: 0) - 1).coerceAtLeast(0)
        fragment.addOrUpdateCart(fragment, item, quantity)
        count.text = quantity.toString()
        if (quantity == 0) {
            plus.visibility = View.GONE
            minus.visibility = View.GONE
            count.visibility = View.GONE
            addButton.visibility = View.VISIBLE
        }
    }
}
