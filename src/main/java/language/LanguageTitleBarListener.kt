/*
 * Passes each left click on to whichever listener the shared state holds at that moment.
 */
package language

import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener

/**
 * The language screen's title-bar listener: hands the left button to the state's listener.
 */
class LanguageTitleBarListener(private val state: LanguageTitleBarState) : TitleBarListener {
    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        // The listener is read on every click, so a listener set later still gets clicks; when it
        // is null, the click is dropped.
        state.titleBarListener?.onTitleBarLeftClick(option)
    }
}
