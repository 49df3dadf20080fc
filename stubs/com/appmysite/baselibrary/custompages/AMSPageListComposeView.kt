package com.appmysite.baselibrary.custompages

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.paging.compose.LazyPagingItems

import com.appmysite.baselibrary.titlebar.AMSTitleBar

import listeners.PagesListener

import pagelist.CategoryChild
import pagelist.PageListComposable

/**
 * Stand-in for the UI library's page list (the library is not served): a title bar over the ad
 * slots, its own compose view for a list given whole (setPagesList, drawn when the listener's
 * setupPageListView draws PageListComposable there) and a no-internet message whose "Retry" goes
 * to the listener's setupComposeContent. setPagingItems draws paged pages where it is called.
 */
class AMSPageListComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val topAdView = LinearLayout(context)
    val bottomAdView = LinearLayout(context)
    val composeView: ComposeView? = ComposeView(context)

    /** The pages given whole, and the paged ones; PageListComposable draws the paged ones if set. */
    var pages: List<CategoryChild> = emptyList()
        private set
    var pagingItems: LazyPagingItems<CategoryChild>? = null
        private set
    var pageListener: PagesListener? = null
        private set

    private val titleBar = AMSTitleBar(context)
    private val noInternet = TextView(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        noInternet.text = "No internet connection. Retry"
        noInternet.setPadding(24, 24, 24, 24)
        noInternet.visibility = GONE
        noInternet.setOnClickListener {
            noInternet.visibility = GONE
            pageListener?.setupComposeContent()
        }
        addView(titleBar)
        addView(topAdView)
        addView(noInternet)
        addView(composeView)
        addView(bottomAdView)
    }

    fun setTitleHeading(heading: String) = titleBar.setTitleBarHeading(heading)

    fun setLeftButton(option: AMSTitleBar.TitleBarOptions) = titleBar.setLeftButton(option)

    fun setPageListener(listener: PagesListener) {
        pageListener = listener
        titleBar.setTitleBarListener(listener)
    }

    fun setPagesList(list: List<CategoryChild>) {
        pages = list
        pageListener?.setupPageListView()
        pageListener?.hideLoading()
    }

    @Composable
    fun setPagingItems(items: LazyPagingItems<CategoryChild>) {
        pagingItems = items
        PageListComposable(this)
    }

    fun showNoInternet() {
        noInternet.visibility = VISIBLE
    }
}
