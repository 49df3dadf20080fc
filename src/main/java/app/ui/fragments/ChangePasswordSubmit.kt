/*
 * Checks the change-password form held in Compose state and, once every check passes, hides the
 * keyboard and sends the change request through the fragment's presenter. Each call clears all
 * three error flags, then sets at most one flag, and its message, from the first check that fails.
 * It reads the fragment's strings, view, binding, presenter and data, so it must run while the
 * fragment is attached.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.MutableState
import app.h.k.l.z.android.R

class ChangePasswordSubmit(
    private val oldPasswordError: MutableState<Boolean>,
    private val newPasswordError: MutableState<Boolean>,
    private val confirmPasswordError: MutableState<Boolean>,
    private val oldPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val newPasswordErrorMessage: MutableState<String>,
    private val fragment: ChangePasswordFragment,
    private val confirmPassword: MutableState<String>,
    private val confirmPasswordErrorMessage: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Clear earlier errors so only the result of this attempt shows.
        oldPasswordError.value = false
        newPasswordError.value = false
        confirmPasswordError.value = false
        if (oldPassword.value.isEmpty()) {
            // An empty old password sets only the flag; no message is written for it.
            oldPasswordError.value = true
        } else if (newPassword.value.isEmpty()) {
            newPasswordError.value = true
            newPasswordErrorMessage.value = fragment.getString(R.string.enter_your_password)
        } else if (confirmPassword.value.isEmpty()) {
            confirmPasswordError.value = true
            confirmPasswordErrorMessage.value = fragment.getString(R.string.re_enter_password)
        } else if (confirmPassword.value != newPassword.value) {
            confirmPasswordError.value = true
            confirmPasswordErrorMessage.value = fragment.getString(R.string.did_not_match)
        } else if (newPassword.value.length < 8) {
            newPasswordError.value = true
            newPasswordErrorMessage.value =
                fragment.requireContext()
                    .getString(R.string.invalid_password_length, 8)
        } else {
            // Hide the soft keyboard before submitting
            fragment.view?.let { view ->
                fragment.activity?.let { activity ->
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
            val currentPassword = oldPassword.value
            val freshPassword = newPassword.value
            val confirmPass = confirmPassword.value
            // With no loginData, nothing is sent and the progress bar stays hidden.
            fragment.loginData?.let { loginData ->
                fragment.binding.apply {
                    progressBar.visibility = View.VISIBLE
                    // The auth header joins token_type and access_token with a space, and the !!
                    // throws if the change-password URL is missing.
                    fragment.presenter.changePassword(
                        fragment.defaultData.api_version_info?.api_ams_wc_post_user_profile_change_password?.apiUrl!!,
                        loginData.token_type + " " + loginData.access_token, hashMapOf(
                            "old_password" to currentPassword, "new_password" to freshPassword,
                            "confirm_password" to confirmPass
                        )
                    )
                }
            }
        }
    }
}
