package com.appmysite.baselibrary.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.appmysite.baselibrary.titlebar.AMSTitleBar

import settings.SettingsState

/**
 * Stand-in for the UI library's settings view (not served here), drawn with plain views: the
 * title bar, then one row per setting the state turns on (site, language, support chat,
 * currency, terms, push notifications) and the version. A row's press goes to the state's
 * listener: site opens the store picker when multisite is connected, language, chat, terms and
 * notifications their screens, the others nothing.
 */
class AMSSettingViewCompose @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleBar = AMSTitleBar(context)
    private val rows = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        addView(titleBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setSettingsState(state: SettingsState) {
        val listener = state.listener
        titleBar.setLeftButton(state.titleBarOptions)
        titleBar.setTitleBarHeading(state.title)
        titleBar.setTitleBarListener(listener)
        rows.removeAllViews()
        row("${state.siteLabel}: ${state.siteUrl}") {
            if (state.isMultisiteConnected) listener?.openHomeScreen() else listener?.onNothing()
        }
        if (state.isLanguageEnabled) row("${state.languageLabel}: ${state.language}") { listener?.openFirstScreen() }
        if (state.isCustomerSupportEnabled) row(state.chatTitle) { listener?.openSecondScreen() }
        if (state.isCurrencyEnabled && state.isServiceEnabled) row("${state.currencyLabel}: ${state.currency}") { listener?.onNothing() }
        if (state.hasTermsPage) row(state.termsLabel) { listener?.openTermsPage() }
        row("${state.pushNotificationLabel}: ${if (state.isNotificationsEnabled) "on" else "off"}") {
            listener?.openNotificationSettings()
        }
        row(state.version) {}
    }

    private fun row(text: String, onClick: () -> Unit) {
        val view = TextView(context)
        view.text = text
        view.textSize = 16f
        view.setPadding(32, 32, 32, 32)
        view.setOnClickListener { onClick() }
        rows.addView(view)
    }
}
