package com.appmysite.baselibrary.forgotPassword

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

import androidx.compose.ui.platform.ComposeView

import com.google.android.material.textfield.TextInputLayout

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

    /**
     * The email field and its error layout of the library's view form. The stand-in's form is the
     * compose one above, so these are not shown.
     */
    val etEmail: EditText = EditText(context)
    val tilEmail: TextInputLayout = TextInputLayout(context)

    fun setListener(listener: ForgotPasswordListener) {
        this.listener = listener
    }
}
