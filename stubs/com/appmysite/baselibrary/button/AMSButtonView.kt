package com.appmysite.baselibrary.button

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.Button

import app.colors.ColorData

/**
 * Stand-in for the UI library's button view (the library is not served): a plain button that
 * shows the text it is given; presses go to the click listener set on it.
 */
class AMSButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {

    fun setButtonText(text: String) {
        this.text = text
    }

    /** Fills the button with the first colour given (the library draws the gradient), corners of the given radius. */
    fun setButtonBackground(colors: ColorData, radius: Float) {
        val shape = GradientDrawable()
        shape.cornerRadius = radius
        colors.colors?.firstOrNull()?.let { shape.setColor(Color.parseColor(it)) }
        background = shape
    }
}
