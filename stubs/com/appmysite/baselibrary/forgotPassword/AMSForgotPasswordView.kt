package com.appmysite.baselibrary.forgotPassword

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.compose.ui.platform.ComposeView

import forgotpassword.ForgotPasswordListener

/**
 * Stand-in for the UI library's forgot-password view (not served here): a frame around the
 * compose view that the screen fills with the form (forgotpassword.ForgotPasswordFormContent),
 * holding the listener the form hands the typed email to.
 */
class AMSForgotPasswordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var listener: ForgotPasswordListener? = null
        private set

    val composeView: ComposeView? = ComposeView(context).also { addView(it) }

    fun setListener(listener: ForgotPasswordListener) {
        this.listener = listener
    }
}
