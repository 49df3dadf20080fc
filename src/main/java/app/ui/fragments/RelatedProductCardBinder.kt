/*
 * Fills one related-product card each time it is invoked with the position, the item, the list and
 * the card's root view. Child views are looked up by id on every call. Listeners are replaced so
 * they point at the current item. The card reads the fragment's defaultData, settings and
 * stockFormat along with the cart kept by ApiData. Image, cart controls, stock label and badge are
 * set on every path, while title, price, review count and rating change only when their data is
 * present, so those can still show an earlier item.
 */
package app.ui.fragments

import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.adapters.BlogClickListener
import extensions.loadImage
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import utils.PriceFormatter
import coil.Coil
import coil.request.ImageRequest

/**
 * Binds one related-product card: click handling, image, title, stock label, cart controls, price
 * and discount badge. It is called for each bind, so the same view can arrive still showing an
 * earlier item.
 */
class RelatedProductCardBinder(
    val fragment: ProductDetailFragment,
    val recyclerView: RecyclerView
) : (Int, Value, List<*>, View) -> Unit {
    /**
     * Each view is looked up by id on every bind. A layout missing one of these ids throws when
     * that view is first used.
     */
    override fun invoke(pos: Int, item: Value, all: List<*>, holder: View) {
        val cl_product_image = holder.findViewById<ConstraintLayout>(R.id.cl_product_image)
        val iv_related_product = holder.findViewById<ImageView>(R.id.iv_related_product)
        val tv_quantity = holder.findViewById<TextView>(R.id.tv_quantity)
        val iv_product_percentage = holder.findViewById<ImageView>(R.id.iv_product_percentage)
        val tv_product_title = holder.findViewById<TextView>(R.id.tv_product_title)
        val rb_product = holder.findViewById<RatingBar>(R.id.rb_product)
        val tv_review_count = holder.findViewById<TextView>(R.id.tv_review_count)
        val tv_old_price = holder.findViewById<TextView>(R.id.tv_old_price)
        val tv_new_price = holder.findViewById<TextView>(R.id.tv_new_price)
        val ll_rating = holder.findViewById<LinearLayout>(R.id.ll_rating)
        val cv_product_percentage = holder.findViewById<CardView>(R.id.cv_product_percentage)
        val tv_discount_percent = holder.findViewById<TextView>(R.id.tv_discount_percent)
        val tv_price = holder.findViewById<TextView>(R.id.tv_price)
        val iv_add_to_cart = holder.findViewById<ImageView>(R.id.iv_add_to_cart)
        val iv_minus = holder.findViewById<ImageView>(R.id.iv_minus)
        val iv_plus = holder.findViewById<ImageView>(R.id.iv_plus)
        val tvCart = holder.findViewById<TextView>(R.id.tv_cart)
        val rlCart = holder.findViewById<RelativeLayout>(R.id.rl_cart)
        val rl_parent = holder.findViewById<RelativeLayout>(R.id.rl_parent)
        // A tap anywhere on the card goes through ClickActionListener with this item.
        rl_parent.setOnClickListener(
            ClickActionListener(
                fragment,
                item,
                2
            )
        )
        // The ratio is applied only when the setting is present. Otherwise the layout's own ratio
        // for the image stays.
        fragment.defaultData.theme?.app_settings?.product_settings?.image_ratio_on_listing_page?.let {
            // The ratio text from the settings goes straight to setDimensionRatio on a copy of the
            // image container's constraints, which is then applied back.
            val set = ConstraintSet()
            set.clone(cl_product_image)
            set.setDimensionRatio(iv_related_product.id, it)
            set.applyTo(cl_product_image)
        }
        // Only the first image is shown. Without images the placeholder is loaded through Coil,
        // which also replaces any picture left from a recycled card.
        if (item.images?.isNotEmpty() == true) {
            iv_related_product.loadImage(item.images[0].src)
        } else {
            val imageLoader = Coil.imageLoader(iv_related_product.context)
            val request = ImageRequest.Builder(iv_related_product.context)
                .data(R.drawable.img_placeholder)
                .target(iv_related_product)
                .build()
            imageLoader.enqueue(request)
        }
        if (!item.name.isNullOrEmpty()) {
            // The name may carry HTML entities. It is decoded to plain text before display.
            tv_product_title.text = Html.fromHtml(item.name ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        }

        // The cart control is offered only for "simple" products whose stock_quantity is not 0.
        // INVISIBLE keeps its space, so cards keep the same layout.
        if (item.stock_quantity != 0 && item.type.isNotEmpty() && item.type == "simple") {
            // VISIBLE is set explicitly, so a card recycled from a non-simple product shows the
            // control again.
            rlCart.visibility = View.VISIBLE
        } else {
            rlCart.visibility = View.INVISIBLE
        }

        // The cart area is wired to BlogClickListener with the add-to-cart icon and the area
        // itself.
        rlCart.setOnClickListener(
            BlogClickListener(
                2,
                iv_add_to_cart, rlCart
            )
        )
        // The ApiData singleton is created before the cart is read, in case nothing has created it
        // yet.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        ApiData.instance!!
        // The cart is read fresh on every bind, so counts follow changes made since the last bind.
        val cartProducts = ApiData.getCartProducts(fragment.requireContext())
        // Cart entries are matched by product id. With no match the quantity is 0.
        val index = cartProducts.indexOfFirst { it.id == item.id }
        val isItemInCart = index >= 0
        // For example, a cart entry with quantity 3 shows the counter "3" with plus and minus.
        val quantity = if (index >= 0) cartProducts[index].quantity.toInt() else 0
        // An entry with quantity 0 is treated like an item not in the cart and shows the add
        // button.
        if (isItemInCart && quantity > 0) {
            iv_add_to_cart.visibility = View.GONE
            tvCart.visibility = View.VISIBLE
            tvCart.text = quantity.toString()
            iv_plus.visibility = View.VISIBLE
            iv_minus.visibility = View.VISIBLE
        } else {
            iv_add_to_cart.visibility = View.VISIBLE
            tvCart.visibility = View.GONE
            iv_plus.visibility = View.GONE
            iv_minus.visibility = View.GONE
        }
        // All three cart listeners are set on every bind, so a recycled card acts on this item.
        // Add gets the views it swaps, plus gets the list and cart area, and minus gets the views
        // it may swap back.
        iv_add_to_cart.setOnClickListener(
            CartAddListener(
                iv_add_to_cart,
                iv_plus,
                iv_minus,
                tvCart,
                item,
                fragment
            )
        )
        iv_plus.setOnClickListener(
            CartIncrementListener(
                item,
                tvCart,
                recyclerView,
                rlCart,
                fragment
            )
        )
        iv_minus.setOnClickListener(
            CartDecrementListener(
                iv_plus,
                iv_minus,
                iv_add_to_cart,
                tvCart,
                item,
                fragment
            )
        )

        // show_out_of_stock_bool must be present, or the assertion throws. Only the value 1 shows
        // the stock label.
        if ((fragment.defaultData.theme?.app_settings?.product_settings?.show_out_of_stock_bool)!! == 1) {
            // getStockStatus returns the label text, formatted with the fragment's stockFormat,
            // and whether the item counts as in stock.
            val (formattedText, inStock) = PriceFormatter.getStockStatus(
                fragment.requireContext(),
                item,
                fragment.stockFormat
            )

            // Shown again first: a recycled card may have hidden it.
            tv_quantity.visibility = View.VISIBLE
            // Empty text hides the label again, though the colours below are still set.
            if (!formattedText.isNullOrEmpty())
                tv_quantity.text = formattedText
            else tv_quantity.visibility = View.GONE
            // Green text on the in-stock background, red on the out-of-stock one.
            if (inStock) {
                tv_quantity.background =
                    AppCompatResources.getDrawable(recyclerView.context, R.drawable.in_stock_background)
                tv_quantity.setTextColor(Color.parseColor("#58D16C"))
            } else {
                tv_quantity.setTextColor(Color.parseColor("#ff0000"))
                tv_quantity.background = AppCompatResources.getDrawable(
                    recyclerView.context,
                    R.drawable.out_of_stock_background
                )
            }
        } else tv_quantity.visibility = View.GONE

        fragment.defaultData.let { defaultData ->

            //0 takes place of regularPrice
            //1 takes place of salePrice
            val priceInfo = PriceFormatter.getPrices(item, defaultData)
            // The decoded currency symbol is stripped so the rest can parse as a number, e.g.
            // "$12.50" -> "12.50" -> 12.5. Text that does not parse, such as "1,200.00", becomes
            // 0.
            val regPrice =
                PriceFormatter.getPrices(item, fragment.defaultData).first.replace(
                    Html.fromHtml(fragment.defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), ""
                )
            // The sale price is stripped of the symbol in the same way, so it can be tested for
            // zero.
            val saleValue =
                PriceFormatter.getPrices(item, fragment.defaultData).second.replace(
                    Html.fromHtml(fragment.defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), ""
                )
            // Only these two numbers decide which prices show. The text shown comes from
            // formatPrice below.
            val regPricefinalValue = regPrice.toFloatOrNull() ?: 0.0f
            val saleValueFinalValue = saleValue.toFloatOrNull() ?: 0.0f
            // The settings must be non-null and hold an entry with id
            // woocommerce_price_decimal_sep, since separator[0] throws on an empty list.
            val separator =
                fragment.settings?.filter { it.id == "woocommerce_price_decimal_sep" }!!
            val separatorfinalValue =
                Html.fromHtml(separator[0].value.toString(), Html.FROM_HTML_MODE_COMPACT).toString()
            val decimalPointsObject: Int? =
                fragment.settings?.filter { it.id == "woocommerce_price_num_decimals" }
                    ?.get(0)?.value.toString().toIntOrNull()
            // The raw first price, symbol included, goes to formatPrice together with the settings
            // and the decoded symbol.
            val regPriceForFormat =
                priceInfo.first
            // fragment.settings must be non-null here.
            val regularPrice =
                PriceFormatter.formatPrice(
                    regPriceForFormat, fragment.settings!!,
                    Html.fromHtml(fragment.defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT)
                        .toString()
                )
            val salePriceForFormat =
                priceInfo.second
            // The sale price is formatted the same way as the regular price, from the raw second
            // string.
            val salePrice =
                PriceFormatter.formatPrice(
                    salePriceForFormat, fragment.settings!!,
                    Html.fromHtml(fragment.defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT)
                        .toString()
                )

            // The sale price shows only when its text is non-empty and it parses to non-zero. The
            // regular price is struck through beside it only if it is also non-zero and
            // item.on_sale is true. If neither price qualifies, tv_price is left unchanged.
            if (salePrice.isNotEmpty() && saleValueFinalValue != 0.0f) {
                // For example, regular 20 and sale 15 with on_sale true show the regular price
                // struck in grey, then the sale price in black. If on_sale is not true, only the
                // sale price shows.
                if (regPricefinalValue!=0.0f && item.on_sale == true) {
                    tv_price.text =
                        Html.fromHtml(
                            "<s><font color='#a1a1a1'>$regularPrice</font></s>" + "<font color='#000000'> $salePrice</font>",
                            Html.FROM_HTML_MODE_COMPACT
                        )
                } else
                    tv_price.text = Html.fromHtml("<font color='#000000'> $salePrice</font>", Html.FROM_HTML_MODE_COMPACT)
            } else if (regularPrice.isNotEmpty() && regPricefinalValue != 0.0f) {
                // With no sale to show, the regular price shows alone, in black, when it parses to
                // non-zero.
                tv_price.text = Html.fromHtml("<font color='#000000'>$regularPrice</font>", Html.FROM_HTML_MODE_COMPACT)
            }
            if (item.rating_count.toString().isNotEmpty()) {
                // For example, a count of 12 shows as "(12)".
                tv_review_count.text = "(${item.rating_count.toString()})"
            }
            if (!item.average_rating.isNullOrEmpty()) {
                // average_rating must be numeric text, since toFloat throws on anything else.
                rb_product.rating = item.average_rating.toFloat()
            }
            // The badge needs on_sale true and enable_discount_badge equal to 1. The setting must
            // be present.
            if (item.on_sale == true && (fragment.defaultData.theme?.app_settings?.product_settings?.enable_discount_badge)!! == 1) {
                // The discount keeps the text before the first dot, e.g. 25.5 -> "25" and 30 ->
                // "30".
                val discount =
                    item.ams_product_discount_percentage.toString().split(".")[0]
                // The badge text colour setting must be present, or the assertion throws.
                val textColor =
                    fragment.defaultData.theme?.app_settings?.product_settings?.discount_badge_text_colour!!
                // When either condition above fails, the badge is hidden, so a recycled card does
                // not keep it.
                cv_product_percentage.visibility = View.VISIBLE
                // Badge colours go through Color.parseColor, so they must be "#RRGGBB",
                // "#AARRGGBB" or a colour name it accepts. Otherwise it throws
                // IllegalArgumentException.
                cv_product_percentage.background.setTint(Color.parseColor(fragment.defaultData.theme?.app_settings?.product_settings?.discount_badge_bg_colour!!))
                // A value of 0 shows a bare "%" without the number.
                if ((fragment.defaultData.theme?.app_settings?.product_settings?.show_discount_percentage_bool)!! == 0) {
                    // With percentages turned off, only the sign shows, in the badge text colour.
                    tv_discount_percent.text = "%"
                    tv_discount_percent.setTextColor(
                        Color.parseColor(
                            textColor
                        )
                    )
                } else {
                    // An empty or zero discount falls back to a bare "%".
                    if (discount.isNotEmpty() && discount.toInt() != 0) {
                        // For example, a discount of "25" shows "25%".
                        tv_discount_percent.setTextColor(Color.parseColor(textColor))
                        tv_discount_percent.text = "${discount}%"
                    } else {
                        tv_discount_percent.text = "%"
                        tv_discount_percent.setTextColor(
                            Color.parseColor(
                                textColor
                            )
                        )
                    }
                }
            } else cv_product_percentage.visibility = View.GONE
        }
    }
}
