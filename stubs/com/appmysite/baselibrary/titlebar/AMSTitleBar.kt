package com.appmysite.baselibrary.titlebar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.fragments.ClickDispatcher
import app.ui.fragments.ClickDispatcher2

/**
 * Stand-in for the UI library's title bar (the library is not served): a row with the left
 * button, the heading and the right buttons, written as words; presses go to the listener.
 */
class AMSTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class TitleBarOptions { MENU, NONE, BACK }

    enum class TitleBarButton { SEARCH, CART, ACCOUNT }

    var titleBarListener: TitleBarListener? = null
        @JvmName("putTitleBarListener") set

    val titleBarBackground: View? get() = this

    /** The bar's inline search field: this stand-in searches through its SEARCH button and has none. */
    val searchField: EditText? get() = null

    private val left = TextView(context)
    private val title = TextView(context)
    private val right = LinearLayout(context)
    private var leftOption = TitleBarOptions.NONE
    private var rightButtons = listOf<TitleBarButton>()
    private var cartCount = ""

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)
        title.setTextColor(Color.BLACK)
        title.textSize = 18f
        left.setTextColor(Color.BLUE)
        left.setPadding(24, 24, 24, 24)
        left.visibility = GONE
        // The menu press goes through the app's dispatcher (ClickDispatcher's last branch).
        left.setOnClickListener {
            if (leftOption == TitleBarOptions.MENU) ClickDispatcher(this, -1).onClick(it)
            else titleBarListener?.onTitleBarLeftClick(leftOption)
        }
        title.setOnClickListener { titleBarListener?.onTitleClick() }
        addView(left)
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(right)
    }

    fun setTitleBarListener(listener: TitleBarListener?) {
        titleBarListener = listener
    }

    fun setTitleBarHeading(heading: String) {
        title.text = heading
    }

    fun setLeftButton(option: TitleBarOptions) {
        leftOption = option
        left.text = option.name.lowercase().replaceFirstChar { it.uppercase() }
        left.visibility = if (option == TitleBarOptions.NONE) GONE else VISIBLE
    }

    fun setRightButton(button: TitleBarButton) = setRightButton(listOf(button))

    fun setRightButton(buttons: List<TitleBarButton>) {
        rightButtons = buttons
        showRightButtons()
    }

    fun setCartCount(visibility: Int, count: String) {
        cartCount = if (visibility == VISIBLE) count else ""
        showRightButtons()
    }

    fun setTitleVisibility(visibility: Int) {
        title.visibility = visibility
    }

    fun setDividerVisibility(visibility: Int) {}

    fun setTitleBackgroundColor(color: Int) = setBackgroundColor(color)

    private fun showRightButtons() {
        right.removeAllViews()
        for (button in rightButtons) {
            val view = TextView(context)
            val word = button.name.lowercase().replaceFirstChar { it.uppercase() }
            view.text = if (button == TitleBarButton.CART && cartCount.isNotEmpty()) "$word $cartCount" else word
            view.setTextColor(Color.BLUE)
            view.setPadding(24, 24, 24, 24)
            // The cart press goes through the app's dispatcher (ClickDispatcher2's last branch).
            if (button == TitleBarButton.CART) view.setOnClickListener(ClickDispatcher2(this, -1))
            else view.setOnClickListener { titleBarListener?.onTitleBarRightClick(button) }
            right.addView(view)
        }
    }
}
