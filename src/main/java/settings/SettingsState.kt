/*
 * Mutable holder that the screen fills before the view draws: flags start false, texts start
 * empty, and the title bar starts with the BACK option.
 */
package settings

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * What the settings view shows: its title bar, which rows are on, their labels and values, and
 * the listener its rows report to.
 */
class SettingsState {
    var isCurrencyEnabled: Boolean = false
    var isLanguageEnabled: Boolean = false
    var isCustomerSupportEnabled: Boolean = false
    var hasTermsPage: Boolean = false
    var isMultisiteConnected: Boolean = false
    var isServiceEnabled: Boolean = false
    var isNotificationsEnabled: Boolean = false
    /**
     * The view's rows report to this listener; it stays null until the screen sets it.
     */
    var listener: SettingsListener? = null
    var titleBarOptions: AMSTitleBar.TitleBarOptions = AMSTitleBar.TitleBarOptions.BACK
    var title: String = ""
    var version: String = ""
    var chatTitle: String = ""
    var language: String = ""
    var siteLabel: String = ""
    var siteUrl: String = ""
    var currency: String = ""
    var pushNotificationLabel: String = ""
    var currencyLabel: String = ""
    var languageLabel: String = ""
    var termsLabel: String = ""
}
