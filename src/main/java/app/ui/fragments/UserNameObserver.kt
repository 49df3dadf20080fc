/*
 * Each time the observed flag changes, reloads the stored user profile into userProfileState and
 * derives the display name in nameState. The Boolean value itself is never read.
 */
package app.ui.fragments

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Observer
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

class UserNameObserver(val userProfileState: MutableState<UserProfileData?>, val nameState: MutableState<String>, val fragment: ProfileFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {

        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        userProfileState.value = ApiData.getUserProfileData(fragment.requireContext())

        if (userProfileState.value == null)
            // With no stored profile, the guest label is shown.
            nameState.value = fragment.getString(R.string.guest)
        else {
            nameState.value =
                if (userProfileState.value!!.first_name.isNullOrEmpty() && userProfileState.value!!.last_name.isNullOrEmpty()) {
                    userProfileState.value?.name ?: ""
                } else {
                    (userProfileState.value?.first_name.orEmpty() + " " + userProfileState.value?.last_name.orEmpty()).trim()
                }
        }

    }
}
