package com.appmysite.baselibrary.sidemenu

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import app.model.ComposeMenuValue
import app.model.MenuActionListener
import app.model.MenuItem
import app.ui.fragments.ClickDispatcher2

/**
 * Stand-in for the UI library's legacy side menu (the library is not served): a column with the
 * app's name, a home row, the menu's items, the contact rows, settings, account and sign-in rows
 * and the version, each a line of text; taps go to the menu listener (an item with children opens
 * its sub menu).
 */
class AMSSideMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var menuActionListener: MenuActionListener? = null

    private val title = TextView(context)
    private val home = row("Home") { ClickDispatcher2(this, 5).onClick(this) }
    private val items = LinearLayout(context).apply { orientation = VERTICAL }
    private val contacts = LinearLayout(context).apply { orientation = VERTICAL }
    private val fixedRows = LinearLayout(context).apply { orientation = VERTICAL }
    private val signIn = row("Sign in") { menuActionListener?.openAuthActivity() }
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
        addView(contacts)
        addView(fixedRows)
        addView(signIn)
        addView(version)
    }

    fun setAMSSideMenuListener(listener: MenuActionListener) {
        menuActionListener = listener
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
        fixedRows.addView(row("Settings") { menuActionListener?.openMainScreen() })
        fixedRows.addView(row("My account") { menuActionListener?.openSecondaryScreen() })
    }

    /** Shows the sign-in row when the store lets users sign in. */
    fun h(isAuthorized: Boolean) {
        signIn.visibility = if (isAuthorized) VISIBLE else GONE
    }

    /** Opened from the bottom bar: no home row. */
    fun f() {
        home.visibility = GONE
    }

    /** The menu's items, one row each. */
    fun c(menuItems: ArrayList<MenuItem>) {
        items.removeAllViews()
        for (item in menuItems) {
            items.addView(row(item.title.orEmpty()) {
                if (item.children.isEmpty()) menuActionListener?.onMenuItemClick(item)
                else menuActionListener?.showSubMenu(item, ComposeMenuValue(), item.applyIconColor)
            })
        }
    }

    /** The business email row. */
    fun g(title: String, iconUrl: String, isBlack: Boolean) {
        contacts.addView(row(title) { menuActionListener?.sendEmail() })
    }

    /** The business phone row. */
    fun e(title: String, iconUrl: String, isBlack: Boolean) {
        contacts.addView(row(title) { menuActionListener?.dialPhone() })
    }

    /** The share-app row. */
    fun i(title: String, iconUrl: String, isBlack: Boolean) {
        contacts.addView(row(title) { menuActionListener?.shareApp() })
    }

    private fun row(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        setTextColor(Color.BLACK)
        setPadding(24, 24, 24, 24)
        setOnClickListener { onClick() }
    }
}
