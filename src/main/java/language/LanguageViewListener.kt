/*
 * Extends TitleBarListener, so one implementer receives both the title bar's clicks and the list's
 * events.
 */
package language

import com.appmysite.baselibrary.titlebar.TitleBarListener

/**
 * Receives what the user does on the language screen: its title bar, and a language picked from
 * the list, to be confirmed (onConfirm) or not (onCancel).
 */
interface LanguageViewListener : TitleBarListener {
    fun onLanguageHeadingChanged(languageHeading: String)

    fun onLanguageViewShown()

    fun onLanguageViewHidden()

    /**
     * The sheet's answer comes back through the two lambdas: the cancel one or the confirm one.
     */
    fun showLanguageSheet(
        languageName: String,
        languageCode: String,
        languageTitle: String,
        onLanguageChangeCancel: () -> Unit,
        onLanguageChangeConfirm: () -> Unit
    )
}
