/*
 * Handles a user-profile result for a ProfileFragment. On success it stores the profile on the
 * fragment, saves it as JSON through ApiData and refreshes the greeting. Failures and null values
 * are ignored.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import com.google.gson.Gson

class UserProfileObserver2(private val owner: ProfileFragment) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        // The cast is unchecked, so a non-null value that is not a Result throws
        // ClassCastException.
        val result = t as Result<UserProfileData>?
        result?.let { value ->
            when (value) {
                is Result.Success -> {
                    owner.userProfile = value.value
                    owner.userProfile?.let {
                        if (ApiData.instance == null) ApiData.instance =
                            ApiData()
                        ApiData.saveUserProfileData(
                            owner.requireContext(),
                            Gson().toJson(owner.userProfile)
                        )
                    }
                    // The greeting is refreshed even when the success value is null.
                    owner.updateGreeting()
                }
                is Result.Failure -> {
                }
            }
        }
    }
}
