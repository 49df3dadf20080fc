/*
 * Saves each non-null profile the login screen receives, as Gson JSON through ApiData.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import com.google.gson.Gson

/**
 * Keeps the profile that another screen of the activity shares with the login screen as the
 * stored profile.
 */
class ProfileSharedObserver(private val fragment: LoginFragment) : Observer<UserProfileData?> {
    override fun onChanged(value: UserProfileData?) {
        // Null values are skipped, leaving the stored profile unchanged.
        value?.let { ApiData.saveUserProfileData(fragment.requireContext(), Gson().toJson(it)) }
    }
}
