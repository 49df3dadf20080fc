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
 * Stand-in for the UI library's new slider menu (the library is not served): a column with the
 * app's name, a home row, the primary and then the secondary items, settings, account and
 * sign-in rows and the version, each a line of text on the menu's first background colour; taps
 * go to the menu listener (an item with children opens its sub menu).
 */
class AMSNewSliderMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: MenuActionListener? = null
    private var value = ComposeMenuValue()

    private val title = TextView(context)
    private val home = row("Home") { listener?.attachToHome() }
    private val items = LinearLayout(context).apply { orientation = VERTICAL }
    private val fixedRows = LinearLayout(context).apply { orientation = VERTICAL }
    private val signIn = row("Sign in") { listener?.openAuthActivity() }
    private val version = TextView(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        title.textSize = 20f
        title.setTextColor(Color.BLACK)
        title.setPadding(24, 24, 24, 24)
        signIn.visibility = GONE
        version.setPadding(24, 24, 24, 24)
        addView(title)
        addView(home)
        addView(items)
        addView(fixedRows)
        addView(signIn)
        addView(version)
    }

    fun setAMSSideMenuListener(listener: MenuActionListener) {
        this.listener = listener
    }

    fun setVersion(text: String) {
        version.text = text
    }

    fun setTitleName(name: String) {
        title.text = name
    }

    /** Adds the settings and account rows. */
    fun d() {
        fixedRows.removeAllViews()
        fixedRows.addView(row("Settings") { listener?.openMainScreen() })
        fixedRows.addView(row("My account") { listener?.openSecondaryScreen() })
    }

    /** Shows the sign-in row when asked to. */
    fun f(showSignIn: Boolean) {
        signIn.visibility = if (showSignIn) VISIBLE else GONE
    }

    /** Opened from the bottom bar: no home row. */
    fun e() {
        home.visibility = GONE
    }

    /** The menu's style: its background and text colours. */
    fun c(value: ComposeMenuValue) {
        this.value = value
        value.menuBackground?.colors?.firstOrNull()?.let { setBackgroundColor(Color.parseColor(it)) }
    }

    /** The primary items, then the secondary ones, one row each. */
    fun g(primaryItems: ArrayList<MenuItem>, secondaryItems: ArrayList<MenuItem>) {
        items.removeAllViews()
        for (item in primaryItems + secondaryItems) {
            items.addView(row(item.title.orEmpty()) {
                if (item.children.isEmpty()) listener?.onMenuItemClick(item)
                else listener?.showSubMenu(item, value, item.applyIconColor)
            })
        }
    }

    private fun row(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        setTextColor(value.menuTextColor?.let { Color.parseColor(it) } ?: Color.BLACK)
        setPadding(24, 24, 24, 24)
        setOnClickListener { onClick() }
    }
}
