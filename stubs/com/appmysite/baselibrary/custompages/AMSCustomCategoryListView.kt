package com.appmysite.baselibrary.custompages

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.appmysite.baselibrary.titlebar.AMSTitleBar

import pagelist.CategoryChild
import pagelist.CategoryListener

/**
 * Stand-in for the UI library's product-category list (the library is not served): a title bar
 * over the ad slots and one row per category; a tap on a row goes to the listener's
 * onCategoryClick, a tap on its "›" (shown when it has subcategories) to onCategoryChildrenClick.
 */
class AMSCustomCategoryListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleBar = AMSTitleBar(context)
    private val topAdView = LinearLayout(context)
    private val bottomAdView = LinearLayout(context)
    private val rows = LinearLayout(context)
    private var listener: CategoryListener? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        rows.orientation = VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(rows)
        addView(titleBar)
        addView(topAdView)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(bottomAdView)
    }

    fun getTopAdView(): LinearLayout = topAdView

    fun getBottomAdView(): LinearLayout = bottomAdView

    fun setPageListener(categoryListener: CategoryListener) {
        listener = categoryListener
        titleBar.setTitleBarListener(categoryListener)
    }

    fun setTitleHeading(heading: String) = titleBar.setTitleBarHeading(heading)

    fun setLeftButton(option: AMSTitleBar.TitleBarOptions) = titleBar.setLeftButton(option)

    fun setRightButton(button: AMSTitleBar.TitleBarButton) = titleBar.setRightButton(button)

    fun setCartBadge(visibility: Int, count: String) = titleBar.setCartCount(visibility, count)

    fun setCategoryItems(items: List<CategoryChild>) {
        rows.removeAllViews()
        for (item in items) {
            val row = LinearLayout(context)
            val title = TextView(context)
            title.text = item.title
            title.setTextColor(Color.BLACK)
            title.setPadding(24, 24, 24, 24)
            title.setOnClickListener { listener?.onCategoryClick(item) }
            row.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            if (!item.children.isNullOrEmpty()) {
                val arrow = TextView(context)
                arrow.text = "›"
                arrow.setTextColor(Color.BLUE)
                arrow.setPadding(24, 24, 24, 24)
                arrow.setOnClickListener { listener?.onCategoryChildrenClick(item) }
                row.addView(arrow)
            }
            rows.addView(row)
        }
    }
}
