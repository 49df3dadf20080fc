/*
 * Plain mutable holder; the title-bar listener reads titleBarListener from it at click time.
 */
package language

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * What the language screen shows: its title bar (left button, heading), the current language
 * code, and the listener its title bar and list report to.
 */
class LanguageTitleBarState {
    var titleBarListener: LanguageViewListener? = null
    var titleBarOptions: AMSTitleBar.TitleBarOptions? = null
    var titleBarHeading: String = ""
    /**
     * Empty until the screen sets the current code.
     */
    var language_code: String = ""
}
