/*
 * Acts on each reset-link result ForgotPasswordFragment receives, using its binding, goBack and
 * context.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.forgotPassword.ForgotPasswordData
import utils.ToastHelper

/**
 * Handles the reset-link result on the forgot-password screen: hides the progress bar, then goes
 * back once the link is sent or shows the server's message.
 */
class ResetLinkObserver(private val fragment: ForgotPasswordFragment) : Observer<Result<ForgotPasswordData>?> {
    override fun onChanged(value: Result<ForgotPasswordData>?) {
        // A null value leaves the progress bar showing and does nothing else.
        if (value == null) return
        fragment.binding.progressBar.visibility = View.GONE
        // A failure without a server message falls back to the generic error string.
        when (value) {
            is Result.Success -> fragment.goBack()
            is Result.Failure -> ToastHelper.makeText(
                fragment.requireContext(),
                value.errorBody?.message ?: fragment.getString(R.string.some_error_occured)
            ).show()
        }
    }
}
