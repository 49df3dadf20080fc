/*
 * View binding for the forgot-password screen. inflate builds the layout, attaches it to parent
 * only on request, and resolves the form view and then the progress bar, throwing on the first
 * missing id.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.forgotPassword.AMSForgotPasswordView

/**
 * Binding of fragment_forgot_password: the forgot-password form view and the progress bar.
 */
class ForgotPasswordBinding(
    private val rootView: FrameLayout,
    val amsForgotPassword: AMSForgotPasswordView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ForgotPasswordBinding {
            val view = inflater.inflate(R.layout.fragment_forgot_password, parent, false)
            // Attaching separately keeps the root detached by default while it still gets layout
            // params from parent.
            if (attachToParent) parent?.addView(view)
            // findChildViewById looks only below the root; a null result becomes a
            // NullPointerException naming the resource.
            val amsForgotPassword = ViewBindings.findChildViewById<AMSForgotPasswordView>(view, R.id.ams_forgot_password)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ams_forgot_password))
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progress_bar))
            // The cast assumes the root is a FrameLayout.
            return ForgotPasswordBinding(view as FrameLayout, amsForgotPassword, progressBar)
        }
    }
}
