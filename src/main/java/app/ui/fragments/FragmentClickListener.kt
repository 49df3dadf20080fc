/*
 * onClick validates the two name inputs, hides the keyboard, shows the progress bar and hands the
 * update to fragment.presenter.editProfile with an authorization header built from the stored
 * login; the response is not handled here.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.h.k.l.z.android.R

/**
 * Click listener of EditProfileFragment's buttons, by id. 1 (save) checks that both names are
 * set, then sends the first and last name as the profile update.
 */
class FragmentClickListener(
    private val fragment: EditProfileFragment,
    private val id: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (id) {
            1 -> {
                val binding = fragment.binding
                val first = binding.firstNameInput.text.toString()
                val last = binding.lastNameInput.text.toString()
                // Both errors are set or cleared before any return, so one tap flags every empty
                // name at once; the error text is the field's own label string.
                binding.firstNameLayout.error = if (first.isEmpty()) fragment.getString(R.string.first_name) else null
                binding.lastNameLayout.error = if (last.isEmpty()) fragment.getString(R.string.last_name) else null
                // Only an empty string fails, so a name made of spaces passes.
                if (first.isEmpty() || last.isEmpty()) return
                (fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, 0)
                // With no stored login the tap stops here, after the errors were cleared and the
                // keyboard was hidden, and no progress is shown.
                val loginData = fragment.loginData ?: return
                binding.progressBar.visibility = View.VISIBLE
                val url = fragment.defaultData?.api_version_info?.api_ams_wc_get_user_profile?.apiUrl
                // The header is token_type and access_token joined by one space; url may be null
                // and is passed on as it is.
                fragment.presenter.editProfile(
                    url, "${loginData.token_type} ${loginData.access_token}",
                    hashMapOf("first_name" to first, "last_name" to last)
                )
            }
        }
    }
}
