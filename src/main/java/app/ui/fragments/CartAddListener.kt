package app.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.h.k.l.z.android.network.models.asyncDashboard.Value

/**
 * A related-product card's add button: puts one of the product in the cart and swaps the button
 * for the −/count/+ controls.
 */
class CartAddListener(
    private val addButton: ImageView,
    private val plus: ImageView,
    private val minus: ImageView,
    private val count: TextView,
    private val item: Value,
    private val fragment: ProductDetailFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.addOrUpdateCart(fragment, item, 1)
        addButton.visibility = View.GONE
        count.visibility = View.VISIBLE
        count.text = "1"
        plus.visibility = View.VISIBLE
        minus.visibility = View.VISIBLE
    }
}
