package app.ui.fragments

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.adapters.BlogCategoriesAdapter
import app.dashboard.adapters.BlogCategoriesColumnsAdapter
import app.dashboard.adapters.ProductClickListener
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.ui.activities.HomeActivity2
import app.utils.PriceFormatter
import app.utils.ViewPostRunnable
import app.utils.htmlToText
import app.utils.loadImage
import app.utils.setPriceText
import app.utils.strikeThrough
import app.utils.toBackgroundBrush
import app.utils.toRatingValue
import app.utils.visible
import app.viewmodel.BaseFragment
import app.viewmodel.ListCallback
import com.appmysite.baselibrary.composeview.AmsComposeView

/**
 * Builds dashboard sections by inflating each layout into HomeActivity2's contentLayout, with a
 * separator after each section.
 */
class DashboardFragment : BaseFragment(), TitleBarListener, View.OnClickListener {

    var showRating = false
    var currencyCode = ""
    var cartItems: ListCallback<CartProductItem>? = null
    var defaultData: DefaultData? = null
    lateinit var mCartLayoutParent: RelativeLayout

    fun bindBlogCategories(dashboardDataItem: DashboardDataItem) {
        val view = inflateSectionView(R.layout.layout_blog_categories)
        val rlParent =
            view.findViewById<RelativeLayout>(R.id.rl_blog_category_parent)
        val tvHeaderLabel = view.findViewById<TextView>(R.id.tv_header_label)
        val rvBlogCategories = view.findViewById<RecyclerView>(R.id.rv_blog_categories)
        val acvBlogBackground = view.findViewById<AmsComposeView>(R.id.acv_blog_background)
        val cvMoreInfo = view.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = view.findViewById<ImageView>(R.id.iv_more_info)
        // Without a color object, a null or empty hex leaves the layout's own background.
        if (dashboardDataItem.style.section_bg_color_object == null) {
            if (!dashboardDataItem.style.section_bg_color.isNullOrEmpty()) {
                rlParent.setBackgroundColor(
                    Color.parseColor(dashboardDataItem.style.section_bg_color)
                )
            }
        } else {
            acvBlogBackground.a(dashboardDataItem.style.section_bg_color_object.app_data.toBackgroundBrush())
        }
        cvMoreInfo.setOnClickListener(CategoryClickListener(1, this, dashboardDataItem))
        // Markup and entities are reduced to plain text, so "Tips &amp; News" shows as "Tips &
        // News". A null label gives an empty header.
        tvHeaderLabel.text =
            Html.fromHtml(dashboardDataItem.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        // Without a color object, section_heading_color must hold a parseable color string,
        // because Color.parseColor throws on anything else.
        if (dashboardDataItem.style.section_heading_color_object?.app_data == null) {
            tvHeaderLabel.setTextColor(Color.parseColor(dashboardDataItem.style.section_heading_color))
        } else {
            // Only the first entry of colors is used. An empty list leaves the layout's own text
            // color.
            if (!dashboardDataItem.style.section_heading_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_heading_color_object
                    .app_data.colors[0]
                tvHeaderLabel.setTextColor(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(dashboardDataItem.style.section_button_text_color)
            )
        } else {
            if (!dashboardDataItem.style.section_button_text_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_text_color_object
                    .app_data.colors[0]
                ivMoreInfo.imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_color_object?.app_data == null) {
            // A missing button color falls back to white.
            cvMoreInfo.setCardBackgroundColor(
                Color.parseColor(dashboardDataItem.style.section_button_color ?: "#FFFFFF")
            )
        } else {
            if (!dashboardDataItem.style.section_button_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_color_object
                    .app_data.colors[0]
                cvMoreInfo.setCardBackgroundColor(
                    Color.parseColor(
                        color.hex ?: "#FFFFFF"
                    )
                )
            }
        }
        val categories = if (dashboardDataItem.value?.isNotEmpty() == true) {
            // The cast does not copy, so the removals below change the list held in
            // dashboardDataItem.value.
            dashboardDataItem.value as ArrayList<Value>
        } else {
            arrayListOf<Value>()
        }
        // Hide the default "uncategorized" blog category
        for (i in 0 until categories.size) {
            if (i < categories.size) {
                if (categories[i].slug.equals("uncategorized", true)
                    || categories[i].slug.equals("uncategorised", true)
                ) {
                    categories.remove(categories[i])
                }
            }
        }
        // The section is hidden when nothing remains after the uncategorized entries are dropped.
        if (categories.isEmpty()) {
            rlParent.visibility = View.GONE
        }
        // Opens the category's posts, passing the id under "categories" and the title under
        // "category_title".
        val blogColumnEvent: ((blogId: String, blogTitle: String) -> Unit) =
            { blogId: String, blogTitle: String ->
                val fragment = BlogPostFragment()
                val bundle = Bundle()
                bundle.putString("categories", blogId)
                bundle.putString("category_title", blogTitle)
                fragment.arguments = bundle
                openFragment(fragment)
            }
        // One column uses the list adapter. Any other value becomes the grid span count, and
        // GridLayoutManager throws for a span count below 1.
        if (dashboardDataItem.style.blog_categories_columns == 1) {
            rvBlogCategories.layoutManager = LinearLayoutManager(requireContext())
            rvBlogCategories.adapter = BlogCategoriesColumnsAdapter(
                requireContext(),
                categories,
                dashboardDataItem.style,
                blogColumnEvent
            )
        } else {
            rvBlogCategories.layoutManager =
                GridLayoutManager(requireContext(), dashboardDataItem.style.blog_categories_columns)
            rvBlogCategories.adapter = BlogCategoriesAdapter(
                requireContext(),
                categories,
                dashboardDataItem.style,
                blogColumnEvent
            )
        }
        rvBlogCategories.isNestedScrollingEnabled = false
        // Runs on a later main-thread pass, after the adapter and layout manager set above are in
        // place.
        rvBlogCategories.post(ViewPostRunnable(1, acvBlogBackground, rlParent))
        addSeparatorView()
    }

    /**
     * The review count text is built by string concatenation.
     */
    @SuppressLint("SetTextI18n")
    fun bindRecentProducts(dashboardDataItem: DashboardDataItem) {
        val view = inflateSectionView(R.layout.layout_recent_products)
        // Each call replaces this with the parent of the newest recent-products section.
        mCartLayoutParent = view.findViewById(R.id.rl_parent)
        val acvRecentProductBackground =
            view.findViewById<AmsComposeView>(R.id.acv_recent_product_background)
        val tvHeaderLabel = view.findViewById<TextView>(R.id.tv_header_label)
        val rvRecentProducts = view.findViewById<RecyclerView>(R.id.rv_recent_products)
        val cvMoreInfo = view.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = view.findViewById<ImageView>(R.id.iv_more_info)
        if (dashboardDataItem.style.section_bg_color_object == null) {
            mCartLayoutParent.setBackgroundColor(
                Color.parseColor(dashboardDataItem.style.section_bg_color ?: "#FFFFFF")
            )
        } else {
            if (dashboardDataItem.style.section_bg_color_object.app_data != null) {
                acvRecentProductBackground.a(dashboardDataItem.style.section_bg_color_object.app_data.toBackgroundBrush())
            }
        }
        tvHeaderLabel.text =
            Html.fromHtml(dashboardDataItem.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        if (dashboardDataItem.style.section_heading_color_object?.app_data == null) {
            tvHeaderLabel.setTextColor(Color.parseColor(dashboardDataItem.style.section_heading_color))
        } else {
            if (!dashboardDataItem.style.section_heading_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_heading_color_object
                    .app_data.colors[0]
                tvHeaderLabel.setTextColor(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_color_object?.app_data == null) {
            cvMoreInfo.setCardBackgroundColor(
                Color.parseColor(dashboardDataItem.style.section_button_color ?: "#FFFFFF")
            )
        } else {
            if (!dashboardDataItem.style.section_button_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_color_object
                    .app_data.colors[0]
                cvMoreInfo.setCardBackgroundColor(
                    Color.parseColor(
                        color.hex ?: "#FFFFFF"
                    )
                )
            }
        }
        if (dashboardDataItem.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList =
                ColorStateList.valueOf(Color.parseColor(dashboardDataItem.style.section_button_text_color))
        } else {
            if (!dashboardDataItem.style.section_button_text_color_object.app_data.colors.isNullOrEmpty()) {
                val color = dashboardDataItem.style.section_button_text_color_object
                    .app_data.colors[0]
                ivMoreInfo.imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        color.hex ?: "#000000"
                    )
                )
            }
        }
        cvMoreInfo.setOnClickListener(MoreInfoClickListener(this, 2))
        // Creates the shared ApiData instance on first use so the !! below cannot fail.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val recentlyViewItems = ApiData.instance!!.getCartProducts(requireContext())
        rvRecentProducts.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        cartItems = ListCallback(
            R.layout.layout_item_recent_products,
            recentlyViewItems
        ) { _, product, _, view ->
            val acvProductBackground: AmsComposeView = view.findViewById(R.id.comp_view)
            val ivRecentProduct = view.findViewById<ImageView>(R.id.iv_recent_product)
            val cvParent = view.findViewById<CardView>(R.id.cv_parent)
            val tvProductTitle = view.findViewById<TextView>(R.id.tv_product_title)
            val llRating = view.findViewById<LinearLayout>(R.id.ll_rating)
            val rbProduct = view.findViewById<RatingBar>(R.id.rb_product)
            val tvReviewCount = view.findViewById<TextView>(R.id.tv_review_count)
            val tvOldPrice = view.findViewById<TextView>(R.id.tv_old_price)
            val tvNewPrice = view.findViewById<TextView>(R.id.tv_new_price)
            val tvQuantity = view.findViewById<TextView>(R.id.tv_quantity)
            val cvProductPercentage = view.findViewById<CardView>(R.id.cv_product_percentage)
            val tvDiscountPercent = view.findViewById<TextView>(R.id.tv_discount_percent)

            product.originalProduct!!.bindDiscountBadge(
                cardView = cvProductPercentage,
                textView = tvDiscountPercent
            )

            // Item cards take the section button color, not the section background color.
            if (dashboardDataItem.style.section_button_color_object == null) {
                if (!dashboardDataItem.style.section_button_color.isNullOrEmpty()) {
                    cvParent.setCardBackgroundColor(
                        ColorStateList.valueOf(
                            Color.parseColor(dashboardDataItem.style.section_button_color)
                        )
                    )
                }
            } else {
                acvProductBackground.a(dashboardDataItem.style.section_button_color_object.app_data.toBackgroundBrush())
            }

            if (product.imageUrl.isNotEmpty()) {
                ivRecentProduct.loadImage(product.imageUrl)
            }

            if (product.originalProduct != null) {
                val (priceText, inStock) =
                    PriceFormatter.formatPrice(
                        requireContext(),
                        product.originalProduct!!,
                        currencyCode
                    )

                // An empty price text leaves tvQuantity's text and color unchanged.
                if (!priceText.isNullOrEmpty()) {
                    tvQuantity.text = priceText
                    if (inStock) {
                        tvQuantity.setTextColor(requireContext().getColor(R.color.in_stock))
                    } else {
                        tvQuantity.setTextColor(requireContext().getColor(R.color.out_of_stock))
                    }
                }
            }
            // The quantity label shows only when there is an original product to price.
            tvQuantity.visible(product.originalProduct != null)

            val title = product.name.htmlToText()
            tvProductTitle.text = title
            llRating.visible(showRating)

            rbProduct.rating = product.averageRating.toRatingValue()
            // A ratingCount of 12 is shown as "(12)".
            tvReviewCount.text = "(${product.ratingCount})"

            // The old price is set and struck through only when there is one.
            if (product.oldPrice.isNotEmpty()) {
                tvOldPrice.strikeThrough()
                tvOldPrice.setPriceText(product.oldPrice)
            }

            tvNewPrice.text = product.price

            cvParent.setOnClickListener(ProductClickListener(2, product, this))
        }
        rvRecentProducts.adapter = cartItems
        rvRecentProducts.post(ProductImageRunnable(0, acvRecentProductBackground, this))
        // The whole section is hidden when there are no items to list.
        if (recentlyViewItems.isEmpty()) {
            mCartLayoutParent.visibility = View.GONE
        }
        addSeparatorView()
    }

    override fun onQueryChanged(query: String) {
    }

    /**
     * Inflating with attachToRoot false applies contentLayout's layout params without attaching.
     * The addView below then appends the section, so sections appear in the order their bind
     * methods are called.
     */
    fun inflateSectionView(layoutIndex: Int): View {
        val view =
            layoutInflater.inflate(
                layoutIndex,
                (baseActivity() as HomeActivity2).contentLayout, false
            )
        (baseActivity() as HomeActivity2).contentLayout.addView(view)
        return view
    }
}
