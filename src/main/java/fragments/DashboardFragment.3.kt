package fragments

import android.annotation.SuppressLint
import android.app.ActionBar
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapters.ProductClickListener
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.viewmodel.BaseFragment
import app.viewmodel.ListCallback
import config.AppConfig
import databinding.FragmentDashboardBinding
import extensions.fromHtml
import extensions.hide
import extensions.loadImage
import extensions.setStrikeThroughText
import extensions.setVisibleIf
import extensions.show
import extensions.toSafeFloat
import helpers.PriceFormatter
import listeners.TitleBarListener
import viewmodel.DashboardViewModel
import viewmodel.ProductDetailViewModel

import com.appmysite.baselibrary.composeview.AmsComposeView

class DashboardFragment : BaseFragment(), TitleBarListener, View.OnClickListener {

    var recentlyViewedSubProductAdapter: ListCallback<Value>? = null
    val viewModel: ProductDetailViewModel by activityViewModels()
    lateinit var defaultData: DefaultData
    lateinit var recentlyViewedSubProductLayout: RelativeLayout
    lateinit var mRecentlyAddedProductLayoutParent: RelativeLayout
    var currencyCode: String = ""
    var showRating = false

    /**
     * Online, shows the shimmer and requests the dashboard; offline, shows the no-internet image
     * instead. defaultData must be initialised before this runs, and the async dashboard URL must
     * be present.
     */
    fun loadContent() {
        (getFragmentBinding() as FragmentDashboardBinding).llSocialIcons.hide()
        if (PriceFormatter.isInternetAvailable(requireContext())) {
            (getFragmentBinding() as FragmentDashboardBinding).shimmerViewContainer.a()
            (getFragmentBinding() as FragmentDashboardBinding).shimmerViewContainer.show()
            (getFragmentBinding() as FragmentDashboardBinding).ivTimeout.hide()
            (getFragmentBinding() as FragmentDashboardBinding).llContainer.show()
            (getFragmentBinding() as FragmentDashboardBinding).shimmerViewContainer.a()
            (getFragmentViewModel() as DashboardViewModel).getDashboardData(
                defaultData.api_version_info?.api_ams_wc_get_async_dashboard?.apiUrl!!
            )
        } else {
            (getFragmentBinding() as FragmentDashboardBinding).ivTimeout.run {
                show()
                setImageResource(R.drawable.img_no_internet)
            }
            (getFragmentBinding() as FragmentDashboardBinding).llContainer.hide()
            (getFragmentBinding() as FragmentDashboardBinding).shimmerViewContainer.hide()
            (getFragmentBinding() as FragmentDashboardBinding).swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Builds the recently viewed section: inflates it, styles it from layoutData.style, fills a
     * horizontal list from the locally stored recently viewed products, then appends a separator.
     * The section is inflated and the separator added even when that list is empty.
     */
    @SuppressLint("SetTextI18n")
    fun bindRecentProducts2(layoutData: DashboardDataItem) {

        val mRecentlyAddedProductStyle  = inflateSectionView(R.layout.layout_recent_products)
        mRecentlyAddedProductLayoutParent = mRecentlyAddedProductStyle.findViewById(R.id.rl_parent)
        val acvRecentlyProductsBackground = mRecentlyAddedProductStyle.findViewById<AmsComposeView>(R.id.acv_recent_product_background)
        val tvRecentProductsHeader = mRecentlyAddedProductStyle.findViewById<TextView>(R.id.tv_header_label)
        val rvRecentlyProducts = mRecentlyAddedProductStyle.findViewById<RecyclerView>(R.id.rv_recent_products)
        val btnRecentProductViews = mRecentlyAddedProductStyle.findViewById<CardView>(R.id.cv_more_info)
        // The more button never shows in this section, though the colouring below is still applied
        // to it.
        btnRecentProductViews.visibility = View.GONE

        // With a colour object, the compose view draws the background and the parent keeps its
        // own. Without one, a plain hex colour is used, defaulting to white.
        if (layoutData.style?.section_bg_color_object == null) {
            mRecentlyAddedProductLayoutParent.setBackgroundColor(Color.parseColor(layoutData.style?.section_bg_color ?: "#FFFFFF"))
        } else {
            layoutData.style?.section_bg_color_object?.app_data?.let {
                acvRecentlyProductsBackground.setComposeData(
                    AppConfig.toComposeData(it)
                )
            }
        }

        tvRecentProductsHeader.text = Html.fromHtml(layoutData.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

        if (layoutData.style?.section_heading_color_object?.app_data == null) {
            tvRecentProductsHeader.setTextColor(Color.parseColor(layoutData.style?.section_heading_color))
        } else {
            // Only the first colour of the list is used. An empty list leaves the header at its
            // layout colour.
            layoutData.style?.section_heading_color_object?.app_data?.colors?.let {
                if (it.isNotEmpty()) {
                    tvRecentProductsHeader.setTextColor(
                        Color.parseColor(
                            (layoutData.style?.section_heading_color_object?.app_data?.colors?.get(
                                0
                            ))?.hex ?: "#000000"
                        )
                    )
                }
            }
        }

        if (layoutData.style?.section_button_color_object?.app_data == null) {
            btnRecentProductViews.setCardBackgroundColor(
                Color.parseColor(
                    layoutData.style?.section_button_color ?: "#FFFFFF"
                )
            )
        } else {
            layoutData.style?.section_button_color_object?.app_data?.colors?.let {
                if (it.isNotEmpty()) {
                    btnRecentProductViews.setCardBackgroundColor(
                        Color.parseColor(
                            (layoutData.style?.section_button_color_object?.app_data?.colors?.get(
                                0
                            ))?.hex ?: "#FFFFFF"
                        )
                    )
                }
            }
        }

        // Creates the shared ApiData on first use, so the !! below cannot hit null.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }

        val recentlyAddedProducts = ApiData.instance!!.getRecentlyViewedProducts(requireContext())
        rvRecentlyProducts.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        recentlyViewedSubProductAdapter = ListCallback<Value>(
            layoutResId = R.layout.layout_item_recent_products,
            itemsItem = recentlyAddedProducts,
            vResolver = { colorPosition, item, list, view ->
                val composeItem = view.findViewById<AmsComposeView>(R.id.comp_view)
                val ivRecentProduct = view.findViewById<ImageView>(R.id.iv_recent_product)
                val cvProductCardView = view.findViewById<CardView>(R.id.cv_parent)
                val tvProductName = view.findViewById<TextView>(R.id.tv_product_title)
                val llReviewContainer = view.findViewById<LinearLayout>(R.id.ll_rating)
                val rbProductRating = view.findViewById<RatingBar>(R.id.rb_product)
                val tvReviewCount = view.findViewById<TextView>(R.id.tv_review_count)
                val tvProductPrice = view.findViewById<TextView>(R.id.tv_old_price)
                val tvProductRegularPrice = view.findViewById<TextView>(R.id.tv_new_price)
                val tvInStockText = view.findViewById<TextView>(R.id.tv_quantity)
                val tvSaleBannerParent =
                    view.findViewById<CardView>(R.id.cv_product_percentage)
                val tvSaleBannerText =
                    view.findViewById<TextView>(R.id.tv_discount_percent)
                bindDiscountBadge(
                    item,
                    tvSaleBannerParent,
                    tvSaleBannerText
                )
                item.let {
                    // Cards take their colour from the section button colour. A plain colour is
                    // used only when the colour object is absent and the string is non-empty;
                    // otherwise the compose view draws it.
                    if (layoutData.style.section_button_color_object == null) {
                        if (layoutData.style.section_button_color?.isNotEmpty() == true) {
                            cvProductCardView.setCardBackgroundColor(
                                ColorStateList.valueOf(
                                    Color.parseColor(
                                        layoutData.style.section_button_color
                                    )
                                )
                            )
                        }
                    } else {
                        composeItem.setComposeData(
                            AppConfig.toComposeData(
                                layoutData.style.section_button_color_object.app_data
                            )
                        )
                    }
                    if (it.images?.isNotEmpty() == true) {
                        ivRecentProduct.loadImage(
                            it.images!![0].src
                        )
                    }
                    val priceDetails = PriceFormatter.getStockStatus(
                        requireContext(), it, this.currencyCode
                    )
                    if (priceDetails.first?.isNotEmpty() == true) {
                        tvInStockText.text = priceDetails.first
                        if (priceDetails.second) {
                            tvInStockText.setTextColor(requireContext().getColor(R.color.in_stock))
                        } else {
                            tvInStockText.setTextColor(requireContext().getColor(R.color.out_of_stock))
                        }
                    }
                    // The stock label shows only when the status text is non-empty. Its colour is
                    // likewise set only then: second true means in stock.
                    tvInStockText.setVisibleIf(!priceDetails.first.isNullOrEmpty())
                    tvProductName.text = it.name.fromHtml()
                    llReviewContainer.setVisibleIf(showRating)
                    rbProductRating.rating = it.average_rating.toSafeFloat()
                    // Shows the count in parentheses, e.g. 7 becomes "(7)".
                    tvReviewCount.text = "(" + it.rating_count + ")"
                    val prices = PriceFormatter.getPrices(it, defaultData)
                    // Strips the HTML-decoded currency symbol so the rest can be parsed. With
                    // symbol "$", "$12.50" becomes "12.50" and toFloatOrNull gives 12.5; text that
                    // still is not a number gives null.
                    val price =
                        PriceFormatter.getPrices(it, defaultData).first.replace(
                            Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), ""
                        )
                    val regularPrice =
                        PriceFormatter.getPrices(it, defaultData).second.replace(
                            Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString(), ""
                        )
                    val base = price.toFloatOrNull()
                    val sale = regularPrice.toFloatOrNull()
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    // Stored settings data is required here; the !! throws when none has been
                    // saved.
                    val settingsData = ApiData.instance!!.getSettingsData(requireContext())
                    val prePrice = PriceFormatter.formatPrice(
                        prices.first, settingsData!!,
                        Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
                    )
                    val reguPrice = PriceFormatter.formatPrice(
                        prices.second, settingsData,
                        Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
                    )
                    val oldPriceValue = PriceFormatter.getPriceValue(
                        prices.first, settingsData,
                        Html.fromHtml(defaultData.currency_symbol ?: "", Html.FROM_HTML_MODE_COMPACT).toString()
                    )
                    // The struck-through old price needs all three: a non-empty first price,
                    // on_sale exactly true (null counts as not on sale), and a parsed value other
                    // than 0.0.
                    if ((prices.first.isNotEmpty()) && it.on_sale == true && (oldPriceValue != 0.0)) {
                        tvProductPrice.show()
                        tvProductPrice.setStrikeThroughText(prePrice)
                    } else {
                        tvProductPrice.hide()
                    }
                    // The second price is always shown; only the first one is conditional.
                    tvProductRegularPrice.text = reguPrice
                    cvProductCardView.setOnClickListener(
                        ProductClickListener(1, this, item)
                    )
                }
            }
        )

        rvRecentlyProducts.adapter = recentlyViewedSubProductAdapter
        // Posted so it runs after the layout pass. Read any earlier, the parent height would still
        // be 0 and the background would collapse.
        rvRecentlyProducts.post {
            // Stretch the compose background over the whole section once it is laid out
            acvRecentlyProductsBackground.layoutParams.height = mRecentlyAddedProductLayoutParent.height
            acvRecentlyProductsBackground.requestLayout()
        }

        // An empty list hides the section after it is built, but it stays in the container.
        if (recentlyAddedProducts.isEmpty()) {
            mRecentlyAddedProductLayoutParent.visibility = View.GONE
        }

        // Called after every section, so a separator follows even a hidden one.
        addSeparatorView()
    }

    fun addSeparatorView() {
        val separatorView = View(requireContext())
        val layoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.MATCH_PARENT, 1 // Height in pixels
        )
        separatorView.layoutParams = layoutParams
        separatorView.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.home_views_separator
            )
        )
        (getFragmentBinding() as FragmentDashboardBinding).llContainer.addView(
            separatorView
        )
    }
}
