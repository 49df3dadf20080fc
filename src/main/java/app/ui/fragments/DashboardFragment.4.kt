package app.ui.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.config.AppConfig
import app.dashboard.adapters.BlogColumnsClickListener
import app.dashboard.adapters.PagesAdapter
import app.dashboard.adapters.ProductClickListener
import app.dashboard.adapters.ViewAllPagesClickListener
import app.databinding.FragmentDashboardNewBinding
import app.extensions.hasItems
import app.extensions.isEnabled
import app.extensions.loadImage
import app.extensions.makeVisible
import app.extensions.showIf
import app.listeners.TitleBarListener
import app.utils.ViewUtils
import app.viewmodel.BaseFragment
import app.viewmodel.DashboardViewModel
import app.viewmodel.ListCallback
import com.appmysite.baselibrary.composeview.AmsComposeView

/**
 * defaultData is lateinit and must be assigned before populateDashboard runs, because both the
 * header check and the social bar read it.
 */
class DashboardFragment : BaseFragment<FragmentDashboardNewBinding, DashboardViewModel>(), TitleBarListener, View.OnClickListener {
    lateinit var defaultData: DefaultData
    var mRecentlyAddedProductLayoutParent: RelativeLayout? = null
    var currencyCode = ""

    // Builds the dashboard sections from the enabled items, or opens the single web view
    // directly when the dashboard holds nothing else.
    fun populateDashboard(dashboardData: DashboardData) {
        // Holds only items whose enable equals exactly 1. Every other value drops the item before
        // ordering, so later enable checks in the when branches always see 1.
        val disableDashboardData = java.util.ArrayList<DashboardDataItem>();

        dashboardData.forEach { i ->
            if (i.enable == 1) {
                disableDashboardData.add(i)
            }
        }

        // Sections are built in this order, so the comparator alone decides their on-screen
        // sequence.
        val orderedData = disableDashboardData.sortedWith(DashboardPositionComparator())

        // Only two shapes skip the section-by-section build: a lone web_view, or exactly
        // home_header followed by web_view. For example, [home_header, web_view] opens the
        // full-screen web view, while [web_view, banner] or [banner, web_view] builds normal
        // sections instead.
        if (orderedData.isNotEmpty() && ((orderedData.size == 1 && orderedData[0].style.view_type == "web_view") || (orderedData.size == 2 && orderedData[0].style.view_type == "home_header" && orderedData[1].style.view_type == "web_view"))) {
            // In both accepted shapes the web_view is the last item, so the type check that
            // follows always passes.
            val webViewItem = orderedData.last()

            if (webViewItem.style.view_type == "web_view") {
                // If the web_view item has a null or empty value list, nothing opens and no
                // sections are built, because the else branch below is skipped. Only the social
                // icon bar is then set up.
                webViewItem.value?.let { valueList ->
                    if (valueList.isNotEmpty()) {
                        val witem = webViewItem.value!![0];
                        val fragment = WebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", witem.target_url)
                        bundle.putBoolean("fromBottom", true)
                        val showBottomOrBottomBar =
                            if (defaultData.theme?.dashboard_screen?.is_enable_header == null) {
                                true
                            } else {
                                defaultData.theme?.dashboard_screen?.is_enable_header == 1 && (requireActivity() as HomeActivity).isHomeHeaderEnabled()
                            }
                        // disable_webview_header is always true here. Only show_home_header
                        // depends on the header setting.
                        if (showBottomOrBottomBar) {
                            bundle.putBoolean("show_home_header", true)
                            bundle.putBoolean("disable_webview_header", true)
                        } else {
                            bundle.putBoolean("show_home_header", false)
                            bundle.putBoolean("disable_webview_header", true)
                        }
                        bundle.putBoolean("fromBottom", true)
                        fragment.arguments = bundle
                        (requireActivity() as HomeActivity).isWebViewOpen = true
                        (requireActivity() as HomeActivity).webViewFragment = fragment
                        (requireActivity() as HomeActivity).setTitleBarListener(this)
                        HomeActivity.showWebViewFragment(requireActivity() as HomeActivity, fragment)
                    }
                }

            }
        } else {


            orderedData.forEach { dashboardItem ->
                val dashBoardItemType = dashboardItem.style.view_type
                when (dashBoardItemType) {

                    "banner" -> {
                        // Builds one banner section. The text, color, size, font and alignment are
                        // each applied only when their source value is present.
                        if (isEnabled(dashboardItem.enable)) {
                            val llBanner = inflateSectionView(R.layout.layout_banner)

                            val rlParent = llBanner.findViewById<RelativeLayout>(R.id.ll_banner)
                            val ivBanner = llBanner.findViewById<ImageView>(R.id.iv_banner)
                            val tvBanner = llBanner.findViewById<TextView>(R.id.tv_banner)
                            val amsComposeView =
                                llBanner.findViewById<AmsComposeView>(R.id.ams_compose_view)
                            amsComposeView.post(
                                androidx.activity.h(
                                    amsComposeView,
                                    2
                                )
                            )


                            // An image takes precedence over background colors. Without one, a
                            // color object with app_data is preferred over the plain hex string.
                            // Color.parseColor throws on a malformed hex value.
                            if (hasItems(dashboardItem.value)) {
                                makeVisible(ivBanner)
                                loadImage(ivBanner, dashboardItem.value!![0].image_src)
                            } else {
                                if (dashboardItem.style.main_banner_solid_color_object?.app_data != null) {
                                    amsComposeView.a(
                                        AppConfig.toComposeData(
                                            dashboardItem.style.main_banner_solid_color_object.app_data!!
                                        )
                                    )
                                } else if (!dashboardItem.style.main_banner_solid_color.isNullOrEmpty()) {
                                    rlParent.setBackgroundColor(
                                        Color.parseColor(dashboardItem.style.main_banner_solid_color)
                                    )
                                }
                            }

                            // A font color object with app_data wins over the plain hex string. If
                            // that object has an empty colors list, the text keeps its layout
                            // color. A null hex in the first entry falls back to black.
                            if (dashboardItem.style.main_banner_font_color_object?.app_data != null) {
                                val appData = dashboardItem.style.main_banner_font_color_object!!.app_data

                                if (hasItems(appData!!.colors)) {
                                    val hexValue = appData.colors!![0].hex
                                    tvBanner.setTextColor(
                                        ColorStateList.valueOf(Color.parseColor(if (hexValue != null) hexValue else "#000000"))
                                    )
                                }
                            } else if (!dashboardItem.style.main_banner_font_color.isNullOrEmpty()) {
                                tvBanner.setTextColor(
                                    Color.parseColor(dashboardItem.style.main_banner_font_color)
                                )
                            }

                            tvBanner.text = dashboardItem.style.main_banner_text
                            if (dashboardItem.style.main_banner_font_size.isNotEmpty()) {
                                // The font size must be a plain number, optionally ending in "px".
                                // Only that suffix is stripped before parsing, and the result is
                                // scaled by 1.4. For example, "16px" becomes 16 × 1.4 = 22.4.
                                tvBanner.textSize =
                                    (dashboardItem.style.main_banner_font_size.replace("px", "").toDouble() * 1.4).toFloat()
                            }
                            // The font is read from assets as fonts/<name>.ttf. If the asset is
                            // missing or unreadable, the exception is caught and the banner keeps
                            // its default typeface.
                            try {
                                if (!dashboardItem.style.main_banner_font_name.isNullOrEmpty()) {
                                    val font = Typeface.createFromAsset(
                                        requireContext().assets,
                                        "fonts/" + dashboardItem.style.main_banner_font_name + ".ttf"
                                    )
                                    tvBanner.typeface = font
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The alignment comes from the theme, not from the item, so every
                            // banner shares it. "flex-end" and "flex-start" map to END and START,
                            // and any other value centers the text. A null alignment leaves the
                            // layout's gravity as it is.
                            defaultData.theme?.dashboard_screen?.main_banner_text_align?.let {
                                when (it) {
                                    "flex-end" -> tvBanner.gravity = Gravity.END
                                    "flex-start" -> tvBanner.gravity = Gravity.START
                                    else -> tvBanner.gravity = Gravity.CENTER_HORIZONTAL
                                }
                            }
                        }
                    }
                    "prod_1xn" -> {
                        // item_type is matched case-insensitively. Any other item_type in a
                        // prod_1xn section adds nothing.
                        when {
                            dashboardItem.enable == 1 && dashboardItem.item_type.equals("recently_viewed_products", true) -> bindRecentProducts2(dashboardItem)
                            dashboardItem.item_type.equals("cart", true) -> bindRecentProducts(dashboardItem)
                        }
                    }
                    "prod_1_2" -> {
                        // Sections whose item enable is not 1 add nothing to the dashboard.
                        if (dashboardItem.enable == 1) {
                            bindProductSection(dashboardItem)
                        }
                    }
                    "blog_2x2" -> {
                        if (dashboardItem.enable == 1) {
                            addBlogsSection(dashboardItem)
                        }
                    }
                    "blog_1xn" -> {
                        if (dashboardItem.enable == 1) {
                            bindRecentBlogs(dashboardItem)
                        }
                    }
                    "page_nx1" -> {
                        if (dashboardItem.enable == 1) {
                            val llPages = inflateSectionView(R.layout.layout_home_pages)

                            val rvPages = llPages.findViewById<RecyclerView>(R.id.rv_pages)
                            val llParent = llPages.findViewById<LinearLayout>(R.id.ll_parent)
                            val rlMorePages = llPages.findViewById<RelativeLayout>(R.id.rl_more_pages)
                            var tempPageList = dashboardItem.value ?: ArrayList()
                            // Lists longer than 5 pages are cut to the first 4, and the "more" row
                            // is shown. For example, 5 pages are all listed with no "more" row,
                            // while 6 pages show 4 plus "more". The result of subList is a view
                            // over the original list.
                            if (tempPageList.size > 5) {
                                tempPageList = tempPageList.subList(0, 4)
                                rlMorePages.visibility = View.VISIBLE
                            }
                            rvPages.layoutManager = LinearLayoutManager(requireContext())
                            rvPages.adapter =
                                PagesAdapter(tempPageList, DashboardPageOpener(this@DashboardFragment))

                            // With no pages, the whole section is hidden rather than left as an
                            // empty frame.
                            if (tempPageList.isEmpty()) {
                                llParent.visibility = View.GONE
                            }

                            // The listener is attached even when the "more" row stays hidden, so
                            // it only fires when that row is visible.
                            rlMorePages.setOnClickListener(
                                ViewAllPagesClickListener(
                                    1,
                                    listener = this@DashboardFragment,
                                    dashboardItem = dashboardItem
                                )
                            )
                        }
                    }
                    "blog_cat_2x2" -> {
                        if (dashboardItem.enable == 1) {
                            bindBlogCategories(dashboardItem)
                        }
                    }
                    "cate_2xn" -> {
                        if (dashboardItem.enable == 1) {
                            addProductCategoriesSection(dashboardItem)
                        }
                    }

                    "prod_4x1" -> {
                        if (dashboardItem.enable == 1) {
                            val rlFeaturedProducts =
                                inflateSectionView(R.layout.layout_featured_products)
                            val rlParent = rlFeaturedProducts.findViewById<RelativeLayout>(R.id.rl_parent)
                            val amsFeaturedBackground =
                                rlFeaturedProducts.findViewById<AmsComposeView>(R.id.acv_featured_product_background)
                            val tvHeaderLabel =
                                rlFeaturedProducts.findViewById<TextView>(R.id.tv_header_label)
                            val rvFeaturedProducts =
                                rlFeaturedProducts.findViewById<RecyclerView>(R.id.rv_featured_products)
                            val morebtnview = rlFeaturedProducts.findViewById<CardView>(R.id.cv_more_info)
                            val moreIconView = rlFeaturedProducts.findViewById<ImageView>(R.id.iv_more_info)

                            // Without a background color object, the plain hex is used, defaulting
                            // to white. With an object but null app_data, neither background is
                            // applied.
                            if (dashboardItem.style.section_bg_color_object == null) {
                                rlParent.setBackgroundColor(
                                        Color.parseColor(
                                            dashboardItem.style.section_bg_color
                                                ?: "#FFFFFF"
                                        )
                                )
                            } else {
                                dashboardItem.style.section_bg_color_object.app_data?.let {
                                    amsFeaturedBackground.a(AppConfig.toComposeData(it))
                                }
                            }

                            morebtnview.setOnClickListener(
                                ProductClickListener(
                                    1,
                                    listener = this@DashboardFragment,
                                    dashboardItem = dashboardItem
                                )
                            )

                            // The label may contain HTML. Only its plain text is shown, and a null
                            // label gives an empty header.
                            tvHeaderLabel?.text = Html.fromHtml(
                                dashboardItem.label ?: "",
                                Html.FROM_HTML_MODE_LEGACY
                            ).toString()

                            // Every color below follows the same precedence: object app_data
                            // first, then the plain hex string. The heading and the "more" icon
                            // default to black when the first entry's hex is null. The "more"
                            // button defaults to white.
                            if (dashboardItem.style.section_heading_color_object?.app_data == null) {
                                tvHeaderLabel?.setTextColor(
                                    Color.parseColor(
                                        dashboardItem.style.section_heading_color
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_heading_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    tvHeaderLabel?.setTextColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#000000")
                                    )
                                }
                            }

                            if (dashboardItem.style.section_button_text_color_object?.app_data == null) {
                                moreIconView.setImageTintList(
                                    ColorStateList.valueOf(Color.parseColor(dashboardItem.style.section_button_text_color))
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_text_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    moreIconView.setImageTintList(
                                        ColorStateList.valueOf(Color.parseColor(if (hexValue != null) hexValue else "#000000"))
                                    )
                                }
                            }

                            if (dashboardItem.style.section_button_color_object?.app_data == null) {
                                morebtnview.setCardBackgroundColor(
                                    Color.parseColor(
                                        if (dashboardItem.style.section_button_color != null) dashboardItem.style.section_button_color else "#FFFFFF"
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    morebtnview.setCardBackgroundColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#FFFFFF")
                                    )
                                }
                            }

                            rvFeaturedProducts.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL, false)
                            var tempValueList = dashboardItem.value ?: ArrayList()
                            // At most 4 featured products are listed. The section is still hidden
                            // only when the original list is null or empty.
                            if (tempValueList.size > 4) {
                                tempValueList = tempValueList.subList(0, 4)
                            }
                            rvFeaturedProducts.adapter =
                                ListCallback(
                                    R.layout.layout_item_featured_product,
                                    tempValueList,
                                    ProductCardBinder(this@DashboardFragment)
                                )
                            // Posting defers this until after the current main-thread pass, when
                            // the section has been added and the adapter set.
                            rvFeaturedProducts.post(FeaturedProductsLayoutRunnable(0, amsFeaturedBackground, rlParent))

                            rvFeaturedProducts.addItemDecoration(
                                DividerItemDecoration(
                                    requireContext(),
                                    DividerItemDecoration.VERTICAL
                                ).apply {
                                    // The divider drawable must exist; a missing resource fails
                                    // the non-null assertion.
                                    setDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.bg_grid_divider)!!)
                                })

                            // Checks the original value list rather than the trimmed one, so any
                            // product at all keeps the section visible.
                            if (dashboardItem.value.isNullOrEmpty()) {
                                rlParent.visibility = View.GONE
                            }
                            // Every built product section is followed by a separator.
                            addSeparatorView()
                        }
                    }
                    "prod_2x2" -> {
                        if (dashboardItem.enable == 1) {
                            val rlSaleProducts =
                                inflateSectionView(R.layout.layout_sale_products)
                            val rlParent = rlSaleProducts.findViewById<RelativeLayout>(R.id.rl_parent)
                            val amsSaleProductsBackground =
                                rlSaleProducts.findViewById<AmsComposeView>(R.id.acv_sale_products_background)
                            val amsSaleProductItemBackground =
                                rlSaleProducts.findViewById<AmsComposeView>(R.id.acv_sale_product_item_background)
                            val cvProduct = rlSaleProducts.findViewById<CardView>(R.id.cv_product)
                            val rvSaleProduct =
                                rlSaleProducts.findViewById<RecyclerView>(R.id.rv_sale_product)
                            val tvHeaderLabel = rlSaleProducts.findViewById<TextView>(R.id.tv_header_label)
                            val morebtnview = rlSaleProducts.findViewById<CardView>(R.id.cv_more_info)
                            val moreIconView = rlSaleProducts.findViewById<ImageView>(R.id.iv_more_info)

                            if (dashboardItem.style.section_bg_color_object == null) {
                                rlParent.setBackgroundColor(
                                    Color.parseColor(
                                        dashboardItem.style.section_bg_color ?: "#FFFFFF"
                                    )
                                )
                            } else {
                                amsSaleProductsBackground.a(
                                    AppConfig.toComposeData(dashboardItem.style.section_bg_color_object.app_data)
                                )
                            }
                            // cvProduct takes the same section_button_color as the "more" button,
                            // defaulting to white. With a color object, the compose item
                            // background is used instead, and only when app_data is present.
                            if (dashboardItem.style.section_button_color_object == null) {
                                cvProduct.setCardBackgroundColor(
                                    Color.parseColor(dashboardItem.style.section_button_color ?: "#FFFFFF")
                                )
                            } else {
                                if (dashboardItem.style.section_button_color_object.app_data != null) {
                                    amsSaleProductItemBackground?.a(AppConfig.toComposeData(dashboardItem.style.section_button_color_object.app_data!!))
                                }
                            }

                            morebtnview.setOnClickListener(
                                BlogColumnsClickListener(
                                    1,
                                    listener = this@DashboardFragment,
                                    dashboardItem = dashboardItem
                                )
                            )

                            tvHeaderLabel?.text = Html.fromHtml(
                                dashboardItem.label ?: "",
                                Html.FROM_HTML_MODE_LEGACY
                            ).toString()

                            if (dashboardItem.style.section_heading_color_object?.app_data == null) {
                                tvHeaderLabel?.setTextColor(
                                    Color.parseColor(
                                        dashboardItem.style.section_heading_color
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_heading_color_object.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    tvHeaderLabel?.setTextColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#000000")
                                    )
                                }
                            }

                            if (dashboardItem.style.section_button_text_color_object?.app_data == null) {
                                moreIconView.setImageTintList(
                                    ColorStateList.valueOf(Color.parseColor(dashboardItem.style.section_button_text_color))
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_text_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    moreIconView.setImageTintList(
                                        ColorStateList.valueOf(Color.parseColor(if (hexValue != null) hexValue else "#000000"))
                                    )
                                }
                            }

                            if (dashboardItem.style.section_button_color_object?.app_data == null) {
                                morebtnview.setCardBackgroundColor(
                                    Color.parseColor(
                                        if (dashboardItem.style.section_button_color != null) dashboardItem.style.section_button_color else "#FFFFFF"
                                    )
                                )
                            } else {
                                val appData = dashboardItem.style.section_button_color_object!!.app_data
                                if (appData!!.colors.isNullOrEmpty().not()) {
                                    val hexValue = appData.colors!![0].hex
                                    morebtnview.setCardBackgroundColor(
                                        Color.parseColor(if (hexValue != null) hexValue else "#FFFFFF")
                                    )
                                }
                            }

                            // With 2 columns and at most 4 items, this section shows at most a 2 ×
                            // 2 grid. For example, 3 items fill one full row and half of a second.
                            var tempValueList = dashboardItem.value ?: ArrayList()
                            if (tempValueList.size > 4) {
                                tempValueList = tempValueList.subList(0,4)
                            }
                            val spanCount = 2
                            rvSaleProduct.layoutManager = GridLayoutManager(requireContext(), spanCount)

                            rvSaleProduct.adapter =
                                ListCallback(
                                    R.layout.layout_item_sale_product,
                                    tempValueList,
                                    ProductItemBinder(
                                        action = this@DashboardFragment,
                                        parentRecyclerView = rvSaleProduct
                                    )
                                )
                            rvSaleProduct.post(SaleProductsLayoutRunnable(0, amsSaleProductsBackground, rlParent))

                            // Add the grid dividers
                            rvSaleProduct.addItemDecoration(
                                DividerItemDecoration(
                                    requireContext(),
                                    DividerItemDecoration.HORIZONTAL
                                ).apply {
                                    setDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.bg_grid_divider)!!)
                                })
                            rvSaleProduct.addItemDecoration(
                                DividerItemDecoration(
                                    requireContext(),
                                    DividerItemDecoration.VERTICAL
                                ).apply {
                                    setDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.bg_grid_divider)!!)
                                })

                            if (dashboardItem.value.isNullOrEmpty()) {
                                rlParent.visibility = View.GONE
                            }
                            addSeparatorView()
                        }
                    }
                    "blog_banner" -> {
                        if (dashboardItem.enable == 1) {
                            bindBlogBanner(dashboardItem)
                        }
                    }
                    "web_view" -> {
                        if (dashboardItem.enable == 1) {
                            // Uses only the first entry's target_url. A null or empty value list
                            // gives an empty url, and no web view is added.
                            val url = if (dashboardItem.value?.isNotEmpty() == true) dashboardItem.value!![0].target_url else ""

                            if (!url.isNullOrEmpty()) {
                                // Each nested web view gets its own container with a freshly
                                // generated id. This lets several web_view sections sit in one
                                // dashboard without sharing a container.
                                val frameLayout = FrameLayout(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT
                                    )
                                    id = View.generateViewId()
                                }
                                val newInstance = WebViewFragment()
                                val bundle = Bundle()
                                bundle.putString("url", url)
                                bundle.putBoolean("is_nested_webview", true)
                                bundle.putBoolean("show_home_header", false)
                                bundle.putBoolean("show_free_plan", false)
                                bundle.putBoolean("disable_webview_header", true)
                                newInstance.arguments = bundle

                                with(binding) {
                                    // The container must be in the view hierarchy before the
                                    // transaction adds a fragment to its id. commit() runs the
                                    // transaction asynchronously, after this loop has continued.
                                    fragmentContainer.addView(frameLayout)
                                    val fragmentManager = parentFragmentManager
                                    fragmentManager.beginTransaction().apply {
                                        add(frameLayout.id, newInstance, "someTag1")
                                        commit()
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        //ams_social_icon_bar
        if (defaultData.theme?.app_settings?.app_social_links == null) {
            binding.llSocialIcons.visibility = View.GONE
        } else {
            defaultData.theme?.app_settings?.app_social_links?.let { socialLinks ->
                with(binding) {
                    // Each icon is shown only when its link is non-empty. The pinterest icon reads
                    // the field spelled "pintrest".
                    ivFacebook.showIf(socialLinks.facebook.isNullOrEmpty().not()) // visibility for facebook icon
                    ivGoogle.showIf(socialLinks.google.isNullOrEmpty().not()) // visibility for google icon
                    ivLinkedin.showIf(socialLinks.linkedin.isNullOrEmpty().not()) // visibility for linkedin icon
                    ivInstagram.showIf(socialLinks.instagram.isNullOrEmpty().not()) // visibility for instagram icon
                    ivTwitter.showIf(socialLinks.twitter.isNullOrEmpty().not()) // visibility for twitter icon
                    ivPinterest.showIf(socialLinks.pintrest.isNullOrEmpty().not()) // visibility for pinterest icon
                    ivYoutube.showIf(socialLinks.youtube.isNullOrEmpty().not()) // visibility for youtube icon
                    ivTumblr.showIf(socialLinks.tumblr.isNullOrEmpty().not()) // visibility for tumblr icon
                }
            }

            with(binding) {
                // The bar is shown only if at least one icon ended up visible. This means a links
                // object with every link empty still hides the bar.
                if (ViewUtils.isAnyVisible(arrayOf<View>(ivFacebook, ivGoogle, ivLinkedin, ivInstagram, ivTwitter, ivPinterest, ivYoutube, ivTumblr))) {
                    llSocialIcons.visibility = View.VISIBLE // visibility to Social Icons Bar.
                } else {
                    llSocialIcons.visibility = View.GONE // gone to social icon bar.
                }
            }

        }
    }
}
