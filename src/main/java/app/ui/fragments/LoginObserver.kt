/*
 * Handles a login result for the login fragment. On success it stores the returned data on the
 * fragment, then either persists the login or shows a toast and hides the progress bar, based on
 * the fragment's default data. Failures and any other non-null value get a toast, and the progress
 * bar is hidden.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.login.LoginData
import app.api.Result
import utils.ToastHelper

class LoginObserver(val fragment: LoginFragment) : Observer<Any?> {
    override fun onChanged(result: Any?) {
        // A null result is ignored, and the progress bar is left as it is.
        result?.let {
            if (it is Result.Success<*>) {
                // The success value must be LoginData, or this cast throws ClassCastException.
                val loginData = it.value as LoginData
                fragment.loginData = loginData
                // For service 5 the decision comes from the account setting with that registration
                // id; a missing settings list counts as disabled. Other services use the
                // ams_users_can_register flag instead.
                if (fragment.defaultData.service == 5) {
                    val isUserEnabled = fragment.defaultData.account_settings?.any {
                        it.id == "woocommerce_enable_myaccount_registration" && it.value == "yes"
                    } ?: false
                    if (isUserEnabled) {
                        fragment.persistLogin(loginData)
                    } else {
                        ToastHelper.makeText(
                            fragment.requireContext(),
                            fragment.getString(R.string.valid_email)
                        ).show()
                        fragment.binding.progressBar.setVisibility(View.GONE);
                    }
                } else if (fragment.defaultData.ams_users_can_register) {
                    fragment.persistLogin(loginData)
                } else {
                    ToastHelper.makeText(
                        fragment.requireContext(),
                        fragment.getString(R.string.valid_email)
                    ).show()
                    fragment.binding.progressBar.setVisibility(View.GONE);
                }
            } else if (it is Result.Failure) {

                // Falls back to the generic message when the error body or its message is null.
                ToastHelper.makeText(
                    fragment.requireContext(),
                    it.errorBody?.message ?: fragment.getString(R.string.some_error_occured)
                ).show()
                fragment.binding.progressBar.setVisibility(View.GONE);

            } else {
                // Any other non-null value, neither Success nor Failure, gets the generic message.
                ToastHelper.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.some_error_occured)
                ).show()
                fragment.binding.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
