/*
 * Shows recent products as cards with image, title, rating, stock text, prices and an optional
 * discount badge, and passes a tapped product to onProductSelected. Each bind reads the default
 * data and the settings list from the shared ApiData singleton, creating it when absent. The
 * settings scan also writes reviewsEnabled and stockFormat, which are fields of the adapter rather
 * than of the row, so every bind overwrites them and later rows read whatever the latest bind
 * left. Every view that is shown conditionally also gets an explicit hidden or default state, so
 * recycled cards do not keep the previous product's badge, image or old price.
 */
package app.dashboard.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import com.appmysite.baselibrary.composeview.AmsComposeView
import extensions.decodeHtml
import extensions.gone
import extensions.loadImage
import extensions.setStrikeThroughText
import extensions.show
import extensions.visible
import utils.PriceFormatter

class RecentProductsAdapter(
    val context: Context,
    private val products: ArrayList<Value>,
    val onProductSelected: (Value) -> Unit,
) : RecyclerView.Adapter<RecentProductsAdapter.RecentProductViewHolder>() {

    /**
     * Starts false and changes only when the settings contain woocommerce_enable_reviews; it stays
     * at its last value if settings are null.
     */
    var reviewsEnabled: Boolean = false
    /**
     * Passed to getStockStatus; it stays empty until a bind finds woocommerce_stock_format in the
     * settings.
     */
    var stockFormat: String= ""

    /**
     * Looks up all card views once per holder, so the layout must contain every one of these ids
     * or creation fails.
     */
    class RecentProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val composeView: AmsComposeView = view.findViewById(R.id.comp_view)
        val productImage: ImageView = view.findViewById(R.id.iv_recent_product)
        val productCard: CardView = view.findViewById(R.id.cv_parent)
        val titleText: TextView = view.findViewById(R.id.tv_product_title)
        val ratingLayout: LinearLayout = view.findViewById(R.id.ll_rating)
        val ratingBar: RatingBar = view.findViewById(R.id.rb_product)
        val reviewCountText: TextView = view.findViewById(R.id.tv_review_count)
        val oldPriceText: TextView = view.findViewById(R.id.tv_old_price)
        val newPriceText: TextView = view.findViewById(R.id.tv_new_price)
        val quantityText: TextView = view.findViewById(R.id.tv_quantity)
        val percentageCard: CardView = view.findViewById(R.id.cv_product_percentage)
        val discountPercentText: TextView = view.findViewById(R.id.tv_discount_percent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentProductViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_recent_products, parent, false)
        return RecentProductViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: RecentProductViewHolder, position: Int) {
        val item = products[position]

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val data = ApiData.instance!!.getDefaultData(context)
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settings = ApiData.instance!!.getDefaultData(context)
        val percentageCard = holder.percentageCard

        // The badge appears only when the product is on sale and enable_discount_badge equals 1;
        // the !! throws if any part of that settings chain is null.
        if (item.on_sale) {
            if (settings.theme?.app_settings?.product_settings?.enable_discount_badge!! == 1) {
                percentageCard.visibility = View.VISIBLE
                // discountBadge returns a Triple: first is the percentage text, second the badge
                // colour, third the text colour.
                val textColor = PriceFormatter.discountBadge(item, settings).third
                val discountPercent = PriceFormatter.discountBadge(item, settings).first
                val badgeColor = PriceFormatter.discountBadge(item, settings).second

                // Color.parseColor throws IllegalArgumentException if the badge colour string
                // cannot be parsed.
                percentageCard.background.setTint(Color.parseColor(badgeColor))

                val textView = holder.discountPercentText
                // When show_discount_percentage_bool is 1, the badge shows only "%" with no
                // number.
                if (settings.theme?.app_settings?.product_settings?.show_discount_percentage_bool!! == 1) {
                    textView.text = "%"
                    if (textColor.isNotEmpty())
                        textView.setTextColor(Color.parseColor(textColor))
                } else {
                    // A percentage of "25" shows "25%", while "" or "0" falls back to "%"; toInt
                    // throws on a value such as "25.5".
                    if (discountPercent.isNotEmpty() && discountPercent.toInt() != 0) {
                        if (textColor.isNotEmpty())
                            textView.setTextColor(Color.parseColor(textColor))
                        textView.text = "$discountPercent%"
                    } else {
                        textView.text = "%"
                        if (textColor.isNotEmpty())
                            textView.setTextColor(Color.parseColor(textColor))
                    }
                }

            } else {
                percentageCard.visibility = View.GONE
            }
        } else {
            percentageCard.visibility = View.GONE
        }

        // The compose view is hidden on every bind, so this adapter never displays it.
        holder.composeView.visibility = View.GONE

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settingsData = ApiData.instance!!.getSettingsData(context)
        if (settingsData != null) {
            // If a setting id appears more than once, the last entry wins; reviews count as
            // enabled only when the value is exactly "yes".
            for (i in 0 until settingsData.size) {
                if (settingsData[i].id == "woocommerce_enable_reviews") {
                    reviewsEnabled = settingsData[i].value == "yes"
                }
                if (settingsData[i].id == "woocommerce_stock_format") {
                    stockFormat = settingsData[i].value.toString()
                }
            }
        }

        if (!item.images.isNullOrEmpty()) {
            // Only the first image of the product is shown.
            val strImageUrl = item.images[0].src
            holder.productImage.loadImage(strImageUrl)
        }
        // A product without images shows the placeholder, not a recycled card's picture.
        else holder.productImage.load(R.drawable.img_placeholder)

        //Quantity Stuff
        val results = PriceFormatter.getStockStatus(holder.quantityText.context, item, stockFormat)
        // getStockStatus returns a Pair: first is the display text and second the in-stock flag.
        val stockText = results.first
        if (!stockText.isNullOrEmpty()) {
            val stockStatus = results.second
            with(holder.quantityText) {
                text = stockText
                // Only an explicit true gets the in-stock colour; false and null both use the
                // out-of-stock colour.
                if (stockStatus == true) {
                    setTextColor(context.getColor(R.color.in_stock))
                } else {
                    setTextColor(context.getColor(R.color.out_of_stock))
                }
            }
        }
        // The stock line is visible only when the text is neither null nor empty.
        holder.quantityText.visible(stockText.isNullOrEmpty() != true)

        // A null name becomes an empty string before HTML decoding.
        holder.titleText.text = item.name.orEmpty().decodeHtml()
        holder.ratingLayout.visible(reviewsEnabled)
        // An average rating such as "4.5" gives 4.5 stars; a null or non-numeric value gives 0.
        holder.ratingBar.rating = item.average_rating?.toFloatOrNull() ?: 0f
        // A count of 12 displays as "(12)".
        holder.reviewCountText.text = "(${item.rating_count})"

        item.run {
            // getPrices returns the old price first and the new price second, worked out against
            // the default data.
            val priceResults = PriceFormatter.getPrices(this, data)
            val oldPrice = priceResults.first
            val newPrice = priceResults.second

            with(holder.oldPriceText) {
                // The struck-through old price appears only when it is non-empty and the product
                // is on sale; otherwise it is hidden, so a recycled card does not keep it.
                if (oldPrice.isNotEmpty() && on_sale) {
                    show()
                    setStrikeThroughText(
                        PriceFormatter.formatPrice(this@RecentProductsAdapter.context, oldPrice)
                    )
                } else {
                    gone()
                }
            }

            // The current price is written on every bind, even when the old price is hidden.
            holder.newPriceText.text = PriceFormatter.formatPrice(this@RecentProductsAdapter.context, newPrice)
        }

        // The listener sits on the card, so taps anywhere on it select this product.
        holder.productCard.setOnClickListener {
            onProductSelected(item)
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }
}
