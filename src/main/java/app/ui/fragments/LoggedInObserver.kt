/*
 * Each change overwrites isLoggedIn and rereads userProfile from storage before the two update
 * calls, so they run against the new state; the same value delivered twice just repeats the work.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import app.h.k.l.z.android.network.ApiData

/**
 * Follows the shared login state on the profile screen: rereads the stored profile and shows the
 * rows and greeting for a signed-in user or a guest.
 */
class LoggedInObserver(private val fragment: ProfileFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.isLoggedIn = value
        fragment.userProfile = ApiData.getUserProfileData(fragment.requireContext())
        fragment.updateMenuVisibility()
        fragment.updateGreeting()
    }
}
