/*
 * One callback per settings row, so the view needs no knowledge of the screens; the inherited
 * TitleBarListener methods take the title bar's clicks.
 */
package settings

import com.appmysite.baselibrary.titlebar.TitleBarListener

/**
 * Receives the settings view's rows: the store picker (openHomeScreen), language
 * (openFirstScreen), support chat (openSecondScreen), terms, notifications, and rows that open
 * nothing; and its title bar.
 */
interface SettingsListener : TitleBarListener {
    fun openHomeScreen()

    fun openFirstScreen()

    fun openSecondScreen()

    fun openTermsPage()

    fun openNotificationSettings()

    fun onNothing()
}
