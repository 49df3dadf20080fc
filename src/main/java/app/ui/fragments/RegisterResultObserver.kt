/*
 * Reacts to each sign-up result LoginFragment receives, writing into the fragment's fields and
 * binding.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.login.LoginData
import utils.ToastHelper

/**
 * Handles the sign-up result on the login screen: a new account is signed in like a login
 * (persistLogin); a failure shows the server's message and hides the progress bar.
 */
class RegisterResultObserver(private val fragment: LoginFragment) : Observer<Result<LoginData>?> {
    override fun onChanged(value: Result<LoginData>?) {
        when (value) {
            is Result.Success -> {
                // loginData is set before persistLogin runs, so the fragment already holds the new
                // account while it persists. The progress bar is not hidden on this path.
                fragment.loginData = value.value
                fragment.persistLogin(value.value)
            }
            is Result.Failure -> {
                ToastHelper.makeText(
                    fragment.requireContext(),
                    value.errorBody?.message ?: fragment.getString(R.string.some_error_occured)
                ).show()
                fragment.binding.progressBar.visibility = View.GONE
            }
            // A null value changes nothing.
            null -> {}
        }
    }
}
