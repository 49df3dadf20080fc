/*
 * Plain LiveData holders that one screen writes and another observes, with no logic. Being
 * activity-scoped, the values outlive the individual screens.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

/** Account state shared by the screens of one activity (login, profile, edit profile). */
class ProfileSharedViewModel : ViewModel() {

    /** True after a login, false after a logout. */
    val isLoggedIn = MutableLiveData<Boolean>()
    /**
     * Like every field here, nothing resets it, so an observer attached later still receives the
     * last value set.
     */
    val guestAllowed = MutableLiveData<Boolean>()
    val profileData = MutableLiveData<UserProfileData>()
    val profileUpdated = MutableLiveData<Boolean>()

    /** Each emission makes the profile screen reread the stored profile. */
    val isRefresh = MutableLiveData<Boolean>()
}
