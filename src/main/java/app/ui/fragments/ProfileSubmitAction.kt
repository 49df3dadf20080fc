/*
 * A no-argument submit handler over shared Compose state: it sets error flags for the UI, reads
 * the names when it is called, and sends them as a map to the presenter's editProfile.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.MutableState
import java.util.HashMap

// Validates first and last name; when both are set, hides the keyboard,
// shows the progress bar and sends the profile update.
class ProfileSubmitAction (
    private val firstNameError: MutableState<Boolean>,
    private val lastNameError: MutableState<Boolean>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val fragment: EditProfileFragment2
) : Function0<Unit> {

    override fun invoke() {
        // Both flags are cleared on each call, and only the first empty field is flagged: with
        // both names empty, only firstNameError becomes true.
        firstNameError.value = false
        lastNameError.value = false

        if (firstName.value.isEmpty()) {
            firstNameError.value = true
            return
        }
        if (lastName.value.isEmpty()) {
            lastNameError.value = true
            return
        }

        // hide the soft keyboard
        fragment.view?.let { v ->
            fragment.activity?.let { act ->
                val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }

        val first = firstName.value
        val last = lastName.value

        // Without login data the action stops here, after the keyboard is hidden but before
        // progress is shown.
        val loginData = fragment.loginData ?: return
        fragment.binding.progressBar.visibility = View.VISIBLE
        with(fragment.presenter) {
            val url = fragment.defaultData.api_version_info
                ?.api_ams_wc_get_user_profile?.apiUrl
            // Token type and access token are joined by a space, e.g. Bearer and abc give "Bearer
            // abc"; url!! throws when the profile endpoint is absent.
            val token = "${loginData.token_type} ${loginData.access_token}"
            val map = HashMap<String, Any>()
            map["first_name"] = first
            map["last_name"] = last
            editProfile(url!!, token, map)
        }
    }
}
