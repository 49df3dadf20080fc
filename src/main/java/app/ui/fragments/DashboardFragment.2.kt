package app.ui.fragments

import android.graphics.Color
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.adapters.BlogListAdapter2
import app.dashboard.adapters.ProductCategoryAdapter
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.ui.gridreveal.GridRevealRunnable
import app.ui.reveal.RevealViewRunnable
import app.util.PriceFormatter
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.composeview.AmsComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import viewmodel.ProductDetailViewModel

class DashboardFragment : BaseFragment(), TitleBarListener, View.OnClickListener {

    // Fields
    lateinit var defaultData: DefaultData
    lateinit var parentLayout: RelativeLayout
    val viewModel: ProductDetailViewModel by activityViewModels()

    // Add blogs section
    fun addBlogsSection(item: DashboardDataItem) {
        val sectionView = inflateSectionView(R.layout.layout_popular_blogs)
        val rlParent = sectionView.findViewById<RelativeLayout>(R.id.rl_parent)
        val acvBackground = sectionView.findViewById<AmsComposeView>(R.id.acv_popular_blogs_background)
        val acvBlogBackground = sectionView.findViewById<AmsComposeView>(R.id.acv_popular_blog_item_background)
        val cvBlogs = sectionView.findViewById<CardView>(R.id.cv_blogs)
        val rvBlogs = sectionView.findViewById<RecyclerView>(R.id.rv_popular_blogs)
        val tvTitle = sectionView.findViewById<TextView>(R.id.tv_header_label)
        val cvMoreInfo = sectionView.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = sectionView.findViewById<ImageView>(R.id.iv_more_info)

        // A colour object, when present, takes precedence over the plain colour string; the string
        // is used only when the object is null.
        if (item.style.section_bg_color_object == null) {
            rlParent.setBackgroundColor(Color.parseColor(item.style.section_bg_color ?: ""))
        } else {
            // The object is paired with the background compose view here, while the string path
            // paints the parent layout directly.
            acvBackground.setAppData(i0.h2_2.r(item.style.section_bg_color_object!!.app_data))
        }

        // The blog card and the "more info" card (below) read the same button colour fields, so
        // both follow one setting.
        if (item.style.section_button_color_object == null) {
            cvBlogs.setCardBackgroundColor(Color.parseColor(item.style.section_button_color ?: "#FFFFFF"))
        } else if (item.style.section_button_color_object!!.app_data != null) {
            acvBlogBackground.setAppData(i0.h2_2.r(item.style.section_button_color_object!!.app_data))
        }

        cvMoreInfo.setOnClickListener(ClickActionListener(this, item, 1))
        // The label may hold HTML; converting to a plain string drops its spans, so the title
        // shows only the text.
        tvTitle.text = Html.fromHtml(item.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

        // This falls back to the plain heading colour when either the object or its app_data is
        // missing. An empty colour list leaves the current text colour unchanged.
        if (item.style.section_heading_color_object?.app_data == null) {
            tvTitle.setTextColor(Color.parseColor(item.style.section_heading_color))
        } else {
            val colors = item.style.section_heading_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                tvTitle.setTextColor(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        // This uses the same fallback rule as the heading: the first entry of the object's colours
        // wins, and an empty list changes nothing.
        if (item.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(item.style.section_button_text_color))
        } else {
            val colors = item.style.section_button_text_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        if (item.style.section_button_color_object?.app_data == null) {
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(item.style.section_button_color ?: "#FFFFFF"))
        } else {
            val colors = item.style.section_button_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                cvMoreInfo.setCardBackgroundColor(Color.parseColor(colors[0].hex ?: "#FFFFFF"))
            }
        }

        // Blogs always lay out in two columns, independent of the style settings.
        rvBlogs.layoutManager = GridLayoutManager(requireContext(), 2)

        val blogData = item.value ?: arrayListOf()
        rvBlogs.adapter = BlogListAdapter2(blogData) { blog ->
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }

            ApiData.instance!!
            // When the web view interface is enabled, the blog's link opens in a web view.
            // Otherwise the native post screen opens, keyed by id and rendered title.
            if (ApiData.isWebViewInterfaceEnabled(defaultData)) {
                val customWebViewFragment = CustomWebViewFragment()
                val args = Bundle()
                args.putString("url", blog.link)
                customWebViewFragment.arguments = args
                openFragment(customWebViewFragment)
            } else {
                val postDetailFragment = PostDetailFragment()
                val args = Bundle()
                args.putString("postId", blog.id.toString())
                args.putString("postTitle", blog.title.rendered)
                args.putBoolean("fromPost", true)
                postDetailFragment.arguments = args
                openFragment(postDetailFragment)
            }
        }

        // Posting defers the reveal until after the RecyclerView is attached and laid out.
        rvBlogs.post(RevealViewRunnable(1, acvBackground, rlParent))

        // The horizontal and vertical decorations together draw dividers between grid cells along
        // both axes.
        val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_grid_divider)!!)
        rvBlogs.addItemDecoration(itemDecoration)

        val verticalDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        verticalDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_grid_divider)!!)
        rvBlogs.addItemDecoration(verticalDecoration)

        // The section is hidden rather than skipped, so its views, adapter and separator are still
        // created when there are no blogs.
        if (item.value.isNullOrEmpty()) {
            rlParent.visibility = View.GONE
        }

        addSeparatorView()
    }

    override fun onTitleBarAction(option: AMSTitleBar.TitleBarOptions) {
        handleTitleBarAction(option, this)
    }

    // Add product categories section
    fun addProductCategoriesSection(item: DashboardDataItem) {
        val sectionView = inflateSectionView(R.layout.layout_product_categories)
        val rlParent = sectionView.findViewById<RelativeLayout>(R.id.rl_product_category_parent)
        val tvHeader = sectionView.findViewById<TextView>(R.id.tv_header_label)
        val rvProductCategories = sectionView.findViewById<RecyclerView>(R.id.rv_product_categories)
        val cvProductBackground = sectionView.findViewById<AmsComposeView>(R.id.acv_product_background)
        val cvMoreInfo = sectionView.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreInfo = sectionView.findViewById<ImageView>(R.id.iv_more_info)

        if (item.style.section_bg_color_object == null) {
            if (!item.style.section_bg_color.isNullOrEmpty()) {
                rlParent.setBackgroundColor(Color.parseColor(item.style.section_bg_color))
            }
        } else {
            cvProductBackground.setAppData(i0.h2_2.r(item.style.section_bg_color_object.app_data))
        }

        cvMoreInfo.setOnClickListener(ClickDispatcher(this, 1))
        tvHeader.text = Html.fromHtml(item.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

        if (item.style.section_heading_color_object?.app_data == null) {
            tvHeader.setTextColor(Color.parseColor(item.style.section_heading_color))
        } else {
            val colors = item.style.section_heading_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                tvHeader.setTextColor(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        if (item.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(item.style.section_button_text_color))
        } else {
            val colors = item.style.section_button_text_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                ivMoreInfo.imageTintList = ColorStateList.valueOf(Color.parseColor(colors[0].hex ?: "#000000"))
            }
        }

        if (item.style.section_button_color_object?.app_data == null) {
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(item.style.section_button_color ?: "#FFFFFF"))
        } else {
            val colors = item.style.section_button_color_object!!.app_data!!.colors
            if (!colors.isNullOrEmpty()) {
                cvMoreInfo.setCardBackgroundColor(Color.parseColor(colors[0].hex ?: "#FFFFFF"))
            }
        }

        // A null or empty value gives a fresh empty list.
        val productCategoryData: ArrayList<Value> = if (item.value.isNullOrEmpty()) {
            arrayListOf()
        } else {
            // The cast keeps the same list object, so the removals below also change item.value.
            item.value as ArrayList<Value>
        }

        for (i in 0 until productCategoryData.size) {
            // The size check guards the index once earlier removals have shortened the list.
            if (i < productCategoryData.size && (productCategoryData[i].slug.equals("uncategorized", true) || productCategoryData[i].slug.equals("uncategorised", true))) {
                productCategoryData.remove(productCategoryData[i])
            }
        }

        // The section is also hidden when every category was an "uncategorized" entry.
        if (productCategoryData.isEmpty()) {
            rlParent.visibility = View.GONE
        }

        // The column count comes from the section style, unlike the fixed two columns used for
        // blogs.
        val productCategoriesColumns = item.style.product_categories_columns
        rvProductCategories.layoutManager = GridLayoutManager(requireContext(), productCategoriesColumns)
        rvProductCategories.adapter = ProductCategoryAdapter(requireContext(), productCategoryData, item.style) { productId, productName ->
            val productListFragment = ProductListFragment()
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }

            ApiData.instance!!
            // The list opens with the sort field and direction taken from the stored settings.
            val (orderBy, order) = PriceFormatter.getSortOrder(ApiData.getSettingsData(requireContext()))
            val args = Bundle()
            args.putString("productListTitle", productName)
            // The category name is passed both as the screen title and as a query parameter
            // alongside the category id.
            args.putString("product_url", "${defaultData.api_version_info?.api_ams_wc_get_search_products?.apiUrl}?category=$productId&category_title=$productName")
            args.putString("filter_url", "${defaultData.api_version_info?.api_ams_wc_get_product_attributes_and_terms?.apiUrl}?on_sale=1")
            args.putString("order", order)
            args.putString("order_by", orderBy)
            args.putBoolean("is_sticky", true)
            productListFragment.arguments = args
            openFragment(productListFragment)
        }
        // With nested scrolling off, the grid scrolls with the surrounding container instead of on
        // its own.
        rvProductCategories.isNestedScrollingEnabled = false

        rvProductCategories.post(GridRevealRunnable(1, cvProductBackground, rlParent))

        // A separator follows each section even when the section itself is hidden.
        addSeparatorView()
    }
}
