package fragments

import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.viewmodel.BaseFragment
import callbacks.TitleBarListener
import extensions.formatLabel
import extensions.hasItems
import extensions.loadImage
import extensions.parseRating
import extensions.setVisible
import app.dashboard.adapters.CardClickListener
import pricing.PriceFormatter

class DashboardFragment : BaseFragment(), TitleBarListener, View.OnClickListener {

    lateinit var defaultData: DefaultData

    private var mRecentlyAddedProductLayoutParent: RelativeLayout? = null
    private var currencyCode = ""

    private var showRating = false

    /**
     * Binds the product section of the dashboard: the first three products with their
     * stock, images, names, prices and ratings, the card colour and the click listeners.
     */
    fun bindProductSection(item: DashboardDataItem) {
        val homeNewProduct = inflateSectionView(R.layout.layout_home_new_products)

        val parentLayout: RelativeLayout = homeNewProduct.findViewById(R.id.rl_parent)
        val moreInfoLayout: CardView = homeNewProduct.findViewById(R.id.cv_more_info)
        val headerLabel: TextView = homeNewProduct.findViewById(R.id.tv_header_label)
        val imgFirstNewProduct: ImageView = homeNewProduct.findViewById(R.id.img_new_product_main)
        val tvQuantity: TextView = homeNewProduct.findViewById(R.id.tv_quantity)
        val tvProductTitle: TextView = homeNewProduct.findViewById(R.id.tv_product_title)
        val tvReeviewsCount: RatingBar = homeNewProduct.findViewById(R.id.rb_first_product)
        val tvStarCount: TextView = homeNewProduct.findViewById(R.id.tv_review_count_first)
        val tvNewProductPrice: TextView = homeNewProduct.findViewById(R.id.tv_first_product_price)
        val rlNewOne: RelativeLayout = homeNewProduct.findViewById(R.id.rl_first_product)

        val imgSecondNewProduct: ImageView = homeNewProduct.findViewById(R.id.img_second_product)
        val quantitySecond: TextView = homeNewProduct.findViewById(R.id.tv_quantity_second)
        val tvProductTitleSec: TextView = homeNewProduct.findViewById(R.id.tv_second_product_title)
        val tvSecondReeviewsCount: RatingBar = homeNewProduct.findViewById(R.id.rb_second_product)
        val tvSecondStarCount: TextView = homeNewProduct.findViewById(R.id.tv_review_count)
        val tvSecondPrice: TextView = homeNewProduct.findViewById(R.id.tv_second_price)
        val rlTwoNew: RelativeLayout = homeNewProduct.findViewById(R.id.rl_second_product)

        val imgThirdNewProduct: ImageView = homeNewProduct.findViewById(R.id.img_third_product)
        val quantitySecondThird: TextView = homeNewProduct.findViewById(R.id.tv_quantity_third)
        val tvProductTitleTH: TextView = homeNewProduct.findViewById(R.id.tv_third_product_title)
        val tvThirdReeviewsCount: RatingBar = homeNewProduct.findViewById(R.id.rb_third_product)
        val tvThirdStarCount: TextView = homeNewProduct.findViewById(R.id.tv_review_count_third)

        val tvThirdPrice: TextView = homeNewProduct.findViewById(R.id.tv_third_price)


        val rlThreeNew: RelativeLayout = homeNewProduct.findViewById(R.id.rl_third_product)

        headerLabel.text = item.label.formatLabel()
        // The whole section is hidden when the product list is null or empty; all the binding
        // below is skipped in that case.
        parentLayout.setVisible(!item.value.isNullOrEmpty())

        if (item.value.hasItems()) {
            // With showRating false, the rating bar and count keep whatever the layout gives them.
            if (showRating) {
                tvStarCount.text = "(" + item.value!![0].rating_count + ")"
                tvReeviewsCount.rating = item.value[0].average_rating.parseRating()
            }

            // formatStock returns the stock label and an in-stock flag. An empty or null label
            // leaves tvQuantity's text and colour as in the layout.
            val stock = PriceFormatter.formatStock(requireContext(), item.value!![0], currencyCode)
            if (!stock.first.isNullOrEmpty()) {
                tvQuantity.text = stock.first
                if (stock.second) tvQuantity.setTextColor(requireContext().getColor(R.color.in_stock))
                else tvQuantity.setTextColor(requireContext().getColor(R.color.out_of_stock))
            }

            if (!item.value!![0].images.isNullOrEmpty()) {
                // A value of 1 loads the full-size src. Any other value, including a missing theme
                // or settings chain, prefers the medium image and falls back to src.
                if (defaultData.theme?.app_settings?.product_settings?.fit_image_horizontally == 1) {
                    imgFirstNewProduct.loadImage(item.value[0].images?.get(0)?.src ?: "")
                } else {
                    imgFirstNewProduct.loadImage(
                        item.value[0].images?.get(0)?.medium ?: item.value[0].images!![0].src
                    )
                }
            }
            tvProductTitle.text = item.value[0].name

            // ApiData.instance is created lazily, so it must be checked before the first use.
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            // The !! on the next line throws if getSettingsData returns null. Price formatting
            // requires settings data.
            val settingsData = ApiData.instance!!.getSettingsData(requireContext())
            val currencySymbol =
                Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()

            // The first value is the regular price and the second the price to show. An empty
            // regular price or "0.0" never gets the struck-through form.
            val priceParts = PriceFormatter.getPrices(item.value[0], defaultData)
            val regularPrice = PriceFormatter.formatPrice(priceParts.first, settingsData!!, currencySymbol)
            var price = PriceFormatter.formatPrice(priceParts.second, settingsData, currencySymbol)
            // A product on sale shows its regular price struck through before the sale price
            if (priceParts.first.isNotEmpty() && item.value[0].on_sale && priceParts.first != "0.0") {
                price = Html.fromHtml(
                    "<s><font color=#a1a1a1>" + regularPrice + "</font></s> <font color=#333333>" + price + "</font>",
                    Html.FROM_HTML_MODE_COMPACT
                ).toString()
            }
            tvNewProductPrice.text = price
            if (item.value.size > 2) {
                if (showRating) {
                    tvSecondReeviewsCount.rating = item.value[1].average_rating.parseRating()
                    tvSecondStarCount.text = "(" + item.value[1].rating_count + ")"
                }

                val stock2 =
                    PriceFormatter.formatStock(requireContext(), item.value[1], currencyCode)
                if (!stock2.first.isNullOrEmpty()) {
                    quantitySecond.text = stock2.first
                    if (stock2.second) quantitySecond.setTextColor(requireContext().getColor(R.color.in_stock))
                    else quantitySecond.setTextColor(requireContext().getColor(R.color.out_of_stock))
                }

                if (!item.value[1].images.isNullOrEmpty()) {
                    if (defaultData.theme?.app_settings?.product_settings?.fit_image_horizontally == 1) {
                        imgSecondNewProduct.loadImage(item.value[1].images?.get(0)?.src ?: "")
                    } else {
                        imgSecondNewProduct.loadImage(
                            item.value[1].images?.get(0)?.medium ?: item.value[1].images?.get(0)?.src!!
                        )
                    }
                }
                tvProductTitleSec.text = item.value[1].name
            }

            if (item.value.size > 1) {
                val priceParts2 = PriceFormatter.getPrices(item.value[1], defaultData)
                val regularPrice2 = PriceFormatter.formatPrice(priceParts2.first, settingsData, currencySymbol)
                val price2 = PriceFormatter.formatPrice(priceParts2.second, settingsData, currencySymbol)
                if (priceParts2.first.isNotEmpty() && item.value[1].on_sale && priceParts2.first != "0.0") {
                    tvSecondPrice.text = Html.fromHtml(
                        "<s><font color=#a1a1a1>" + regularPrice2 + "</font></s> <font color=#333333>" + price2 + "</font>",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    tvSecondPrice.text = Html.fromHtml(price2 + "</font>", Html.FROM_HTML_MODE_COMPACT)
                }
            }
            if (item.value.size > 3) {
                if (showRating) {
                    tvThirdReeviewsCount.rating = item.value[2].average_rating.parseRating()
                    tvThirdStarCount.text = "(" + item.value[2].rating_count + ")"
                }

                val stock3 =
                    PriceFormatter.formatStock(requireContext(), item.value[2], currencyCode)
                if (!stock3.first.isNullOrEmpty()) {
                    quantitySecondThird.text = stock3.first
                    if (stock3.second) quantitySecondThird.setTextColor(requireContext().getColor(R.color.in_stock))
                    else quantitySecondThird.setTextColor(requireContext().getColor(R.color.out_of_stock))
                }

                if (!item.value[2].images.isNullOrEmpty()) {
                    if (defaultData.theme?.app_settings?.product_settings?.fit_image_horizontally == 1) {
                        imgThirdNewProduct.loadImage(item.value[2].images?.get(0)?.src ?: "")
                    } else {
                        imgThirdNewProduct.loadImage(
                            item.value[2].images?.get(0)?.medium ?: item.value[2].images?.get(0)?.src!!
                        )
                    }
                }

                val priceParts3 = PriceFormatter.getPrices(item.value[2], defaultData)
                val regularPrice3 = PriceFormatter.formatPrice(priceParts3.first, settingsData, currencySymbol)
                val price3 = PriceFormatter.formatPrice(priceParts3.second, settingsData, currencySymbol)
                if (priceParts3.first.isNotEmpty() && item.value[2].on_sale && priceParts3.first != "0.0") {
                    tvThirdPrice.text = Html.fromHtml(
                        "<s><font color=#a1a1a1>" + regularPrice3 + "</font></s> <font color=#333333>" + price3 + "</font>",
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    tvThirdPrice.text = Html.fromHtml(price3 + "</font>", Html.FROM_HTML_MODE_COMPACT)
                }
            }
        }
        // Show/hide the product-rating UI based on store setting (woocommerce_enable_reviews + review_rating)
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val settingsList = ApiData.instance!!.getSettingsData(requireContext())
        // When no settings are available, the rating bars keep their current visibility.
        if (settingsList != null) {
            val ratingFilter =
                settingsList.filter { it.id == "woocommerce_enable_review_rating" }
            val reviewFilter = settingsList.filter { it.id == "woocommerce_enable_reviews" }
            // A setting that is missing counts as off. Only the first entry with each id is read.
            val showNumeric = reviewFilter.isNotEmpty() && reviewFilter[0].value == "yes"
            val showStars = ratingFilter.isNotEmpty() && ratingFilter[0].value == "yes"
            // Ratings appear only when both reviews and review ratings are set to "yes". The first
            // bar turns INVISIBLE and keeps its space, while the second and third turn GONE and
            // collapse.
            val visibility = if (showNumeric && showStars) View.VISIBLE else View.INVISIBLE
            val stars = if (showNumeric && showStars) View.VISIBLE else View.GONE
            tvReeviewsCount.visibility = visibility
            tvSecondReeviewsCount.visibility = stars
            tvThirdReeviewsCount.visibility = stars
        }
        // Card colour has three cases. With no app_data, it uses section_button_color, or white if
        // that is null. With app_data and at least one colour, it uses the first hex, or white if
        // that is null. With app_data and no colours, it leaves the card colour unchanged.
        val appData = item.style.section_button_color_object?.app_data
        val defaultCardViewColor = "#FFFFFF"
        if (appData == null) {
            val cardBackgroundColor = item.style.section_button_color ?: defaultCardViewColor
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as a value without a leading '#'.
            moreInfoLayout.setCardBackgroundColor(Color.parseColor(cardBackgroundColor))
        } else if (!appData.colors.isNullOrEmpty()) {
            val cardBackgroundColor = appData.colors[0].hex ?: defaultCardViewColor
            moreInfoLayout.setCardBackgroundColor(Color.parseColor(cardBackgroundColor))
        }

        // The product tiles are clickable only when there is at least one product. The more-info
        // card always gets its listener.
        if (!item.value.isNullOrEmpty()) {
            rlNewOne.setOnClickListener(CategoryClickListener(0, this, item))
            rlTwoNew.setOnClickListener(ReviewClickListener(this, item, 1))
            rlThreeNew.setOnClickListener(ItemClickListener(this, item, 0))
        }
        moreInfoLayout.setOnClickListener(CardClickListener(1, this, item))
    }

}
