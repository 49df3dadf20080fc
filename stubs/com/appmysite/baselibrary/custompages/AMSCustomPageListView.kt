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
 * Stand-in for the UI library's blog and custom-post category list (the library is not served):
 * a title bar over the ad slots and one row per category; a tap on a row goes to the listener's
 * onCategoryClick.
 */
class AMSCustomPageListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val topAdView = LinearLayout(context)
    val bottomAdView = LinearLayout(context)

    private val titleBar = AMSTitleBar(context)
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

    fun setPageListener(categoryListener: CategoryListener) {
        listener = categoryListener
        titleBar.setTitleBarListener(categoryListener)
    }

    fun setTitleHeading(heading: String) = titleBar.setTitleBarHeading(heading)

    fun setLeftButton(option: AMSTitleBar.TitleBarOptions) = titleBar.setLeftButton(option)

    fun updateList(items: List<CategoryChild>) {
        rows.removeAllViews()
        for (item in items) {
            val row = TextView(context)
            row.text = item.title
            row.setTextColor(Color.BLACK)
            row.setPadding(24, 24, 24, 24)
            row.setOnClickListener { listener?.onCategoryClick(item) }
            rows.addView(row)
        }
    }
}
