package com.appmysite.baselibrary.language

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.compose.ui.platform.ComposeView

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Stand-in for the UI library's language view (not served here): its title bar over the compose
 * view that the screen fills with the language list (language.LanguageScreen).
 */
class AMSLanguageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val amsTitleBar = AMSTitleBar(context)

    val amsComposeView = ComposeView(context)

    init {
        orientation = VERTICAL
        addView(amsTitleBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(amsComposeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
