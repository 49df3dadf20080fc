/*
 * Fills one product card on the dashboard and wires up its cart controls. invoke looks up the
 * card's child views and sets the image, rating, title, price and stock text from the Value and
 * the fragment's defaultData. Prices are formatted through PriceFormatter, using settings read
 * from the shared ApiData singleton. The cart area starts as either an add button or a quantity
 * stepper, depending on the count stored in ApiData's cart. Each tap changes the shown count and
 * passes it to DashboardFragment.updateCart through updateCartCount.
 */
package app.ui.fragments

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import extensions.decodeHtml
import extensions.hide
import extensions.loadImage
import extensions.setStrikeThroughText
import extensions.showToast
import extensions.visible
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import utils.PriceFormatter

/**
 * Acts as a (position, item, list, view) -> Unit function. Everything it reads per row comes from
 * its arguments or the fragment, so one instance can bind any number of rows.
 */
class ProductItemBinder(
    private val fragment: DashboardFragment,
    private val rvProduct: RecyclerView
) : Function4<Int, Value, List<Value>, View, Unit> {

    /** The dashboard's cart companion for this card; a removal stores quantity 0. */
    private fun Context.updateCartCount(value: Value, quantity: Int, isRemoved: Boolean) =
        DashboardFragment.updateCart(fragment, value, if (isRemoved) 0 else quantity)

    /**
     * Runs once for each bind of a row, so every view property and click listener is set again
     * here and replaces whatever a recycled row held.
     */
    override fun invoke(
        pos: Int,
        productValue: Value,
        pChildDataList: List<Value>,
        itemView: View
    ) {

        // The views are looked up on every bind, because the binder keeps no view holder of its
        // own.
        val ivProduct = itemView.findViewById<ImageView>(R.id.iv_product)
        val rbProduct = itemView.findViewById<RatingBar>(R.id.rb_product)
        val tvProductTitle = itemView.findViewById<TextView>(R.id.tv_product_title)
        val tvReviewCount = itemView.findViewById<TextView>(R.id.tv_review_count)
        val tvOldPrice = itemView.findViewById<TextView>(R.id.tv_old_price)
        val tvNewPrice = itemView.findViewById<TextView>(R.id.tv_new_price)
        val tvQuantity = itemView.findViewById<TextView>(R.id.tv_quantity)
        val cvProductPercentage = itemView.findViewById<CardView>(R.id.cv_product_percentage)
        val tvDiscountPercent = itemView.findViewById<TextView>(R.id.tv_discount_percent)
        val rlSaleProductParent = itemView.findViewById<RelativeLayout>(R.id.rl_sale_product_parent)
        val ivHeart = itemView.findViewById<ImageView>(R.id.iv_heart)
        val rlCart = itemView.findViewById<RelativeLayout>(R.id.rl_cart)
        val ivAddToCart: ImageView = itemView.findViewById(R.id.iv_add_to_cart)
        val ivMinusCart: ImageView = itemView.findViewById(R.id.iv_minus)
        val ivPlusCart: ImageView = itemView.findViewById(R.id.iv_plus)
        val tvCart: TextView = itemView.findViewById(R.id.tv_cart)

        ivHeart.hide()

        DashboardFragment.bindDiscountBadge(fragment, productValue, cvProductPercentage, tvDiscountPercent)

        if (!productValue.images.isNullOrEmpty()) {
            ivProduct.loadImage(productValue.images!![0].src)
        }
        // A rating string such as "4.5" becomes 4.5f. A null or unparsable rating shows zero
        // stars.
        rbProduct.rating = productValue.average_rating?.toFloatOrNull() ?: 0f
        tvProductTitle.text = productValue.name.orEmpty().decodeHtml()
        tvReviewCount.text = "(${productValue.rating_count})"
        rbProduct.visible(fragment.showRating)
        tvReviewCount.visible(fragment.showRating)

        // The pair's first value feeds the struck-through old price and its second the current
        // price.
        var formattedPrice = PriceFormatter.getPrices(
            productValue, fragment.defaultData
        )
        var formattedRegularPrice =
            PriceFormatter.getPrices(productValue, fragment.defaultData).first.replace(
                Html.fromHtml(
                    fragment.defaultData.currency_symbol ?: "",
                    Html.FROM_HTML_MODE_COMPACT
                ).toString(), ""
            )
        var formattedSalesPrice =
            PriceFormatter.getPrices(productValue, fragment.defaultData).second.replace(
                Html.fromHtml(
                    fragment.defaultData.currency_symbol ?: "",
                    Html.FROM_HTML_MODE_COMPACT
                ).toString(), ""
            )

        // ApiData is created lazily as a shared instance, and it must exist before settings or the
        // cart can be read.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // The settings must be present, because set!! below throws a NullPointerException if they
        // are null.
        val set = ApiData.instance!!.getSettingsData(fragment.requireContext())

        // Decodes any HTML entities in the currency symbol to plain text. A null symbol becomes an
        // empty string.
        val currency = Html.fromHtml(
            fragment.defaultData.currency_symbol ?: "",
            Html.FROM_HTML_MODE_COMPACT
        ).toString()
        formattedRegularPrice = PriceFormatter.formatPrice(
            formattedPrice.first,
            set!!,
            currency
        )
        formattedSalesPrice = PriceFormatter.formatPrice(
            formattedPrice.second, set, currency
        )

        // The old price is shown only for products on sale whose regular price is non-empty and is
        // not the literal string "0.0". For example, regular "0.0" on a sale item still clears the
        // field.
        if (formattedPrice.first.isNotEmpty() && productValue.on_sale
            && formattedPrice.first != "0.0"
        ) {
            tvOldPrice.setStrikeThroughText(formattedRegularPrice)
        }
        // Otherwise a recycled row's old price is cleared.
        else tvOldPrice.text = ""
        tvNewPrice.text = formattedSalesPrice

        // The result pairs the stock text with an in-stock flag. When the text is null or empty,
        // tvQuantity is left as it was.
        val stockStatus = PriceFormatter.getStockStatus(
            fragment.requireContext(), productValue, fragment.currencyCode
        )
        if (!stockStatus.first.isNullOrEmpty()) {
            tvQuantity.text = stockStatus.first
            if (stockStatus.second) {
                tvQuantity.setTextColor(fragment.requireContext().getColor(R.color.in_stock))
            } else {
                tvQuantity.setTextColor(fragment.requireContext().getColor(R.color.out_of_stock))
            }
        }

        // Both settings are integers where 1 means on. A null anywhere in the chain counts as off.
        val isWebViewInterface =
            fragment.defaultData.theme?.app_settings?.product_settings?.enable_web_view_interface_bool == 1
        val showAddCartOnListPage =
            fragment.defaultData.theme?.app_settings?.product_settings?.show_add_to_cart_on_listing_page == 1
        // Only simple products with stock, with listing add-to-cart turned on and the web view
        // interface off, show the cart area. INVISIBLE keeps its layout space. A null
        // stock_quantity does not hide the area.
        if (productValue.stock_quantity == 0 || productValue.type.isNullOrEmpty() || productValue.type != "simple" || showAddCartOnListPage == false || isWebViewInterface) {
            rlCart.visibility = View.INVISIBLE
        } else {
            rlCart.visibility = View.VISIBLE
        }
        // Taps on the cart area act on the add-to-cart button
        rlCart.setOnClickListener {
            // The isShown check keeps a hidden cart area from adding the item.
            // The add button's own check keeps a tap beside the stepper from setting the count to 1.
            if (ivAddToCart.isShown)
                // performClick runs the add button's listener below, including its toast and cart
                // update.
                if (rlCart.isShown) ivAddToCart.performClick()
        }

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // The cart is matched on product id, and the first match is used.
        val cartExistData =
            ApiData.instance!!.getCartProducts(fragment.requireContext()).find { it.id == productValue.id }

        val existInCart = cartExistData != null

        // A product with no cart entry, or with a null quantity, counts as 0.
        val quantity = cartExistData?.quantity?.toInt() ?: 0


        // A cart entry whose quantity is 0 or less still shows the plain add button.
        if (existInCart && quantity > 0) {
            ivAddToCart.visibility = View.GONE
            tvCart.visibility = View.VISIBLE
            tvCart.text = quantity.toString()
            ivPlusCart.visibility = View.VISIBLE
            ivMinusCart.visibility = View.VISIBLE
        } else {
            ivAddToCart.visibility = View.VISIBLE
            tvCart.visibility = View.GONE
            ivPlusCart.visibility = View.GONE
            ivMinusCart.visibility = View.GONE
        }

        // Adding always stores a quantity of 1, whatever the cart held before.
        ivAddToCart.setOnClickListener {
            fragment.requireContext()
                .showToast(fragment.getString(R.string.item_added_to_cart))
            fragment.requireContext().updateCartCount(productValue, 1, false)
            ivAddToCart.visibility = View.GONE
            tvCart.visibility = View.VISIBLE
            tvCart.text = "1"
            ivPlusCart.visibility = View.VISIBLE
            ivMinusCart.visibility = View.VISIBLE
        }
        // quantity increased
        ivPlusCart.setOnClickListener {
            // The count is read back from the displayed text rather than the cart store. For
            // example, "3" becomes 4, and unparsable text becomes 1.
            val newQuantity = (tvCart.text.toString().toIntOrNull() ?: 0) + 1
            tvCart.text = newQuantity.toString()
            fragment.requireContext()
                .showToast(fragment.getString(R.string.item_added_to_cart))
            fragment.requireContext().updateCartCount(productValue, newQuantity, false)
        }
        // quantity decreased
        ivMinusCart.setOnClickListener {
            // For example, a count of 3 stores 2. A count of 1, or unparsable text, resets the
            // card to the add button and sends a removal.
            val currentQuantity = tvCart.text.toString().toIntOrNull() ?: 0
            if (currentQuantity > 1) {
                tvCart.text = (currentQuantity - 1).toString()
                fragment.requireContext().updateCartCount(productValue, currentQuantity - 1, false)
            } else {
                ivAddToCart.visibility = View.VISIBLE
                tvCart.visibility = View.GONE
                ivPlusCart.visibility = View.GONE
                ivMinusCart.visibility = View.GONE
                fragment.requireContext().updateCartCount(productValue, currentQuantity, true)
            }
            // The removal toast appears after every decrement, not only when the item leaves the
            // cart.
            fragment.requireContext()
                .showToast(fragment.getString(R.string.item_removed_from_cart))
        }


        // A tap anywhere else on the card opens the product detail, with an empty string as the
        // second argument.
        rlSaleProductParent.setOnClickListener {
            fragment.openProduct(productValue, "")
        }
    }

}
