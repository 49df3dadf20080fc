/*
 * Handles a tap on the profile entry. A logged-in user goes to EditProfileFragment2 with the
 * current first name, last name and email as arguments. Otherwise the login screen opens, but only
 * when the store's store_authorization is non-zero.
 */
package app.ui.fragments

import android.os.Bundle
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import androidx.compose.runtime.MutableState

class ProfileClickAction(
    val isLoggedIn: MutableState<Boolean>,
    val profileState: MutableState<UserProfileData?>,
    val host: ProfileFragment
) : Function0<Unit> {
    override fun invoke() {
        val loggedIn = isLoggedIn.value
        val hostFragment = host

        if (loggedIn) {
            val data = Bundle()
            val profile = profileState

            val firstName = profile.value?.first_name
            // Missing names become empty strings, while email is passed as-is and may be null.
            data.putString("first_name", firstName ?: "")

            val lastName = profile.value?.last_name
            data.putString("last_name", lastName ?: "")

            data.putString("email", profile.value?.email)

            val fragment = EditProfileFragment2()
            fragment.arguments = data
            hostFragment.openFragment(fragment)
        } else if (hostFragment.defaultData.store_authorization != 0) {
            // The shared logged-in flag is reset before login opens.
            hostFragment.sharedViewModel.isLoggedIn.value = false
            hostFragment.openFragment(LoginFragment())
        }
    }
}
