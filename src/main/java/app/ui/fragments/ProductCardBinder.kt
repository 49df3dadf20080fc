/*
 * Fills one dashboard product card from a Value: discount badge, first image, decoded title,
 * rating, review count, prices, stock text and click listener. PriceFormatter.getPrices gives a
 * pair of regular and sale strings. formatPrice formats each one with the stored settings and the
 * decoded currency symbol. getStockStatus supplies the stock text and a flag that picks its
 * colour. Settings are read through ApiData, which is created first when its instance is null. The
 * heart icon is hidden on every bind.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import extensions.decodeHtml
import extensions.hide
import extensions.loadImage
import extensions.setStrikeThroughText
import extensions.show
import extensions.visible
import utils.PriceFormatter

class ProductCardBinder(
    private val fragment: DashboardFragment
) : Function4<Int, Value, List<Value>, View, Unit> {

    @SuppressLint("SetTextI18n")
    override fun invoke(
        position: Int,
        item: Value,
        list: List<Value>,
        view: View
    ) {
        val ivProduct: ImageView = view.findViewById(R.id.iv_product)
        val tvProductTitle: TextView = view.findViewById(R.id.tv_product_title)
        val rbProduct: RatingBar = view.findViewById(R.id.rb_product)
        val tvReviewCount: TextView = view.findViewById(R.id.tv_review_count)
        val tvOldPrice: TextView = view.findViewById(R.id.tv_old_price)
        val tvNewPrice: TextView = view.findViewById(R.id.tv_new_price)
        val tvQuantity: TextView = view.findViewById(R.id.tv_quantity)
        val rlProduct: RelativeLayout = view.findViewById(R.id.rl_product)
        val ivHeart: ImageView = view.findViewById(R.id.iv_heart)
        val cvProductPercentage: CardView = view.findViewById(R.id.cv_product_percentage)
        val tvDiscountPercent: TextView = view.findViewById(R.id.tv_discount_percent)

        DashboardFragment.bindDiscountBadge(fragment, item, cvProductPercentage, tvDiscountPercent)

        ivHeart.hide()

        // Only the first image is loaded; a null or empty list leaves the image view untouched.
        item.images?.let {
            if (it.isNotEmpty()) {
                ivProduct.loadImage(it[0].src)
            }
        }

        tvProductTitle.text = item.name.orEmpty().decodeHtml()
        // A missing or non-numeric rating gives zero, e.g. "4.5" becomes 4.5f and "n/a" becomes
        // 0f.
        rbProduct.rating = item.average_rating?.toFloatOrNull() ?: 0f
        tvReviewCount.text = "(${item.rating_count})"

        rbProduct.visible(fragment.showRating)
        tvReviewCount.visible(fragment.showRating)

        val priceParts = PriceFormatter.getPrices(
            item,
            fragment.defaultData
        )

        // fromHtml turns an HTML-encoded currency symbol into the plain characters that appear in
        // the price strings.
        val symbol = Html.fromHtml(
            fragment.defaultData.currency_symbol ?: "",
            Html.FROM_HTML_MODE_COMPACT
        ).toString()

        // Stripping the symbol leaves only the number, e.g. "$12.50" with symbol "$" gives
        // "12.50", which parses to 12.5f; text that still holds other characters gives null.
        val regularPriceStr = PriceFormatter.getPrices(item, fragment.defaultData).first.replace(symbol, "")
        val salePriceStr = PriceFormatter.getPrices(item, fragment.defaultData).second.replace(symbol, "")

        val regularPrice = regularPriceStr.toFloatOrNull()
        val salePrice = salePriceStr.toFloatOrNull()

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        // priceData!! below throws when no settings data is stored.
        val priceData = ApiData.getSettingsData(fragment.requireContext())
        val currencySymbol = Html.fromHtml(
            fragment.defaultData.currency_symbol ?: "",
            Html.FROM_HTML_MODE_COMPACT
        ).toString()

        val formattedRegularPrice = PriceFormatter.formatPrice(
            priceParts.first,
            priceData!!,
            currencySymbol
        )
        val formattedSalePrice = PriceFormatter.formatPrice(
            priceParts.second,
            priceData,
            currencySymbol
        )

        // Hidden first, so a recycled card does not keep an earlier item's old price.
        tvOldPrice.hide()
        if (priceParts.first.isNotEmpty()) {
            // The regular price is struck through only for items on sale whose regular string is
            // not the literal "0.0"; an item with on_sale false keeps it hidden.
            if (item.on_sale && priceParts.first != "0.0") {
                tvOldPrice.show()
                tvOldPrice.setStrikeThroughText(formattedRegularPrice)
            }
        }

        // The sale part of the pair is set as the current price on every bind.
        tvNewPrice.text = formattedSalePrice

        val qtyTxt = PriceFormatter.getStockStatus(
            fragment.requireContext(),
            item,
            fragment.currencyCode
        )
        // Text and colour change only when a stock string comes back; a true second value picks
        // in_stock and false picks out_of_stock.
        if (!qtyTxt.first.isNullOrEmpty()) {
            tvQuantity.text = qtyTxt.first
            if (qtyTxt.second) {
                tvQuantity.setTextColor(fragment.requireContext().getColor(R.color.in_stock))
            } else {
                tvQuantity.setTextColor(fragment.requireContext().getColor(R.color.out_of_stock))
            }
        }

        rlProduct.setOnClickListener(
            ClickActionListener(
                fragment,
                item, 3
            )
        )
    }
}
