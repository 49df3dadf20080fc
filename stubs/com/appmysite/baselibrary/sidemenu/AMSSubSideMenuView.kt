package com.appmysite.baselibrary.sidemenu

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import app.model.ComposeMenuValue
import app.model.MenuActionListener
import app.model.MenuItem

/**
 * Stand-in for the UI library's side sub menu (the library is not served): a back row, the
 * parent item's title and its children, each a line of text; taps go to the menu listener.
 */
class AMSSubSideMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: MenuActionListener? = null

    private val title = TextView(context)
    private val items = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        title.textSize = 20f
        title.setTextColor(Color.BLACK)
        title.setPadding(24, 24, 24, 24)
        addView(row("Back") { listener?.hideSubMenu() })
        addView(title)
        addView(items)
    }

    fun setTitleName(name: String) {
        title.text = name
    }

    fun setAMSSideSubMenuListener(listener: MenuActionListener) {
        this.listener = listener
    }

    /** The item's children, one row each. */
    fun c(menuItem: MenuItem, value: ComposeMenuValue, isApplyAllColor: Boolean) {
        items.removeAllViews()
        for (child in menuItem.children) {
            items.addView(row(child.title.orEmpty()) {
                if (child.children.isEmpty()) listener?.onMenuItemClick(child)
                else listener?.showSubMenu(child, value, isApplyAllColor)
            })
        }
    }

    private fun row(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        setTextColor(Color.BLACK)
        setPadding(24, 24, 24, 24)
        setOnClickListener { onClick() }
    }
}
