package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.AdditionalFieldRepository
import app.h.k.l.z.android.network.models.authCookies.AuthCookiesData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

/**
 * Each request writes its own holder, and two hold UserProfileData, so observers tell the outcomes
 * apart by which holder changed.
 */
class RegisterViewModel(val repository: AdditionalFieldRepository) : ViewModel() {

    val userProfileData = MutableLiveData<Result<UserProfileData>>()
    val loginData = MutableLiveData<Result<LoginData>>()
    val authCookiesData = MutableLiveData<Result<AuthCookiesData>>()
    val refreshedUserProfile = MutableLiveData<Result<UserProfileData>>()
}
