package com.appmysite.baselibrary.composeview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView

import app.colors.ColorData

/**
 * Stand-in for the UI library's compose background view (the library is not served): a plain
 * view that fills itself with the colours it is given, one solid or several as a gradient.
 */
class AmsComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Draws the app theme's colours. */
    fun applyTheme(theme: ColorData) {
        val colors = theme.colors?.map { Color.parseColor(it) } ?: return
        background = when (colors.size) {
            0 -> null
            1 -> GradientDrawable().apply { setColor(colors[0]) }
            else -> GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors.toIntArray())
        }
    }

    /** Draws a colour object's brush: a solid colour as the view's background, a gradient through Compose. */
    fun setComposeData(data: Brush?) {
        removeAllViews()
        when (data) {
            null -> background = null
            is SolidColor -> setBackgroundColor(data.value.toArgb())
            else -> addView(ComposeView(context).apply {
                setContent { Box(Modifier.fillMaxSize().background(data)) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }
}
