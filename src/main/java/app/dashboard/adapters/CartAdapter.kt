/*
 * Renders each cart line as a row with image, name, attributes, price and quantity controls, and
 * reports every change to the owner through onCartUpdated rather than editing cartItems itself.
 * Binding a row first formats its prices from the shared ApiData settings, then wires the delete,
 * plus and minus buttons and the row tap. Plus and minus write the new quantity into the item and
 * its text view before calling back with isRemoved false, while delete calls back with isRemoved
 * true and quantity 0.
 */
package app.dashboard.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import extensions.loadImage
import utils.PriceFormatter
import java.math.BigDecimal

/**
 * Shows the rows of the cart list. onCartUpdated receives the item, whether it was removed, the
 * new quantity and the row position; a tap on a row hands its product to onProductSelected.
 */
class CartAdapter(
    private val context: Context,
    private val cartItems: ArrayList<CartProductItem>,
    private val onCartUpdated: (
        item: CartProductItem, isRemoved: Boolean, quantity: Int, position: Int
    ) -> Unit,
    private val onProductSelected: (Value) -> Unit
) : RecyclerView.Adapter<CartAdapter.CartViewHolder>() {

    /**
     * Looks up each row view once when the holder is created, so binding only assigns values and
     * listeners.
     */
    class CartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productImage: ImageView = view.findViewById(R.id.img_product_image)
        val productName: TextView = view.findViewById(R.id.tv_product_name)
        val productCost: TextView = view.findViewById(R.id.tv_product_cost)
        val quantityText: TextView = view.findViewById(R.id.tv_product_quantity)
        val variationsText: TextView = view.findViewById(R.id.tv_product_variations)
        val deleteButton: ImageView = view.findViewById(R.id.iv_delete)
        val plusButton: ImageView = view.findViewById(R.id.iv_plus)
        val minusButton: ImageView = view.findViewById(R.id.iv_minus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        val view = inflater.inflate(R.layout.cart_product_list_background, parent, false)
        return CartViewHolder(view)
    }

    /**
     * Reads the separator and currency settings, parses both prices to doubles, reformats them,
     * and writes one styled string into productCost.
     */
    fun bindPrices(item: CartProductItem, holder: CartViewHolder) {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settings = ApiData.instance!!.getDefaultData(context)
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settingsData = ApiData.instance!!.getSettingsData(context)

        // filter(...)[0] throws when no setting has this id, and it runs before the try block, so
        // that exception leaves bindPrices.
        val thousand = settingsData!!.filter { it.id == "woocommerce_price_thousand_sep" }[0].value.toString()
        Html.fromHtml(thousand, Html.FROM_HTML_MODE_COMPACT).toString()

        val decimal = settingsData.filter { it.id == "woocommerce_price_decimal_sep" }[0].value.toString()
        Html.fromHtml(decimal, Html.FROM_HTML_MODE_COMPACT).toString()

        val currency = settings.currency_symbol ?: ""
        val currencySymbol = Html.fromHtml(currency, Html.FROM_HTML_MODE_COMPACT).toString()

        try {
            // An empty price string counts as 0.0 instead of being parsed.
            val price = if (item.price.isNotEmpty()) {
                PriceFormatter.getPriceDouble(item.price, settingsData, currencySymbol)
            } else 0.0
            val compareAtPrice = if (item.oldPrice.isNotEmpty()) {
                PriceFormatter.getPriceDouble(item.oldPrice, settingsData, currencySymbol)
            } else 0.0

            // Going through BigDecimal gives plain digits: a double printed as 1.0E7 becomes
            // "10000000", and 12.5 stays "12.5".
            val bdPrice = BigDecimal(price.toString()).toPlainString().toString()
            val bdCompareAtPrice = BigDecimal(compareAtPrice.toString()).toPlainString().toString()
            val formattedPrice =
                PriceFormatter.formatPrice(bdPrice, settingsData, currencySymbol)
            val formattedCompareAtPrice =
                PriceFormatter.formatPrice(bdCompareAtPrice, settingsData, currencySymbol)

            // An empty oldPrice yields 0.0, so only the current price is shown; otherwise the
            // struck-through grey compare price precedes the dark current price.
            if (compareAtPrice == 0.00) {
                holder.productCost.text = Html.fromHtml(
                    "<font color=#333333>${formattedPrice}</font>", Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                holder.productCost.text = Html.fromHtml(
                    "<s>" + "<font color=#a1a1a1>${formattedCompareAtPrice}</font>" + "</s>" + " " + "<font color=#333333>${formattedPrice}</font>",
                    Html.FROM_HTML_MODE_COMPACT
                )
            }
        } catch (e: Exception) {
            // A formatting failure only logs, leaving productCost with whatever text the view
            // already held.
            e.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val item = cartItems[position]
        // item.quantity must parse as a number, otherwise toFloat throws during binding; "3"
        // becomes 3.0 here.
        val quantity = item.quantity.toFloat()

        bindPrices(item, holder)

        // Uses the quantity read at bind time: with quantity 3 a tap sets "4" and calls
        // onCartUpdated(item, false, 4, position).
        fun incrementCartCount(item: CartProductItem, position: Int) {
            val cartQuantity = quantity.toInt() + 1
            item.quantity = cartQuantity.toString()
            holder.quantityText.text = item.quantity
            onCartUpdated(item, false, cartQuantity, position)
        }

        // Mirrors the increment: with quantity 3 a tap sets "2" and reports 2 with isRemoved
        // false.
        fun decrementCartCount(item: CartProductItem, position: Int) {
            val cartQuantity = quantity.toInt() - 1
            item.quantity = cartQuantity.toString()
            holder.quantityText.text = item.quantity
            onCartUpdated(item, false, cartQuantity, position)
        }

        holder.productImage.loadImage(item.imageUrl)
        holder.productName.text = item.name
        holder.variationsText.text = item.attributes
        holder.deleteButton.setOnClickListener {
            // Removal reports quantity 0 and the position captured when this row was bound.
            onCartUpdated(item, true, 0, position)
        }
        holder.plusButton.setOnClickListener {
            incrementCartCount(item, position)
        }
        holder.minusButton.setOnClickListener {
            decrementCartCount(item, position)
        }
        holder.itemView.setOnClickListener {
            // The tap does nothing when the cart item carries no originalProduct.
            item.originalProduct?.let(onProductSelected)
        }

        // Set on every bind so a recycled holder shows this item's quantity, not the previous
        // row's.
        holder.quantityText.text = item.quantity
    }

    override fun getItemCount(): Int = cartItems.size
}
