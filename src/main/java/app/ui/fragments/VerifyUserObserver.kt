/*
 * Handles the verify-user result by hiding the progress bar and setting the login button's loading
 * state.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.login.VerifyUserData

class VerifyUserObserver(private val fragment: LoginFragment) : Observer<Result<VerifyUserData>?> {
    override fun onChanged(data: Result<VerifyUserData>?) {
        data?.let {
            fragment.binding.progressBar.visibility = View.GONE
            if (it is Result.Success<*>) {
                val verifyUserData = (it as Result.Success<VerifyUserData>).value
                // A null or empty user_login turns loading on and any other value turns it off;
                // failures change only the progress bar.
                if (verifyUserData.user_login.isNullOrEmpty()) {
                    fragment.binding.loginButton.setLoading(true)
                } else {
                    fragment.binding.loginButton.setLoading(false)
                }
            }
        }
    }
}
