/*
 * Holds the login repository and one LiveData per authentication step: user verification, login,
 * registration, profile and cookies. performLogin launches its own login call, VerifyUserBlock and
 * RegisterUserBlock fill their results, and fetchUserProfile runs inside the caller's coroutine.
 * Each result is wrapped by safeApiCall before it is assigned.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.LoginRepository
import app.data.LoginUserProfileCall
import app.data.UserLoginCall
import app.h.k.l.z.android.network.models.authCookies.AuthCookiesData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.login.VerifyUserData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.viewmodel.BasePresenter
import kotlinx.coroutines.launch

class LoginViewModel(val repository: LoginRepository) : ViewModel() {
    val verifyUserResult = MutableLiveData<Result<VerifyUserData>>()
    val loginResult = MutableLiveData<Result<LoginData>>()
    val registerResult = MutableLiveData<Result<LoginData>>()
    val profileResult = MutableLiveData<Result<UserProfileData>>()
    val cookiesResult = MutableLiveData<Result<AuthCookiesData>>()

    fun performLogin(username: String, params: HashMap<String, String>) {
        // viewModelScope cancels the call when the view model is cleared, and it runs on the main
        // dispatcher, so value can be set directly.
        viewModelScope.launch {
            loginResult.value = BasePresenter.safeApiCall {
                UserLoginCall(
                    repository,
                    username,
                    params

                ).call()
            }
        }
    }

    /**
     * Fetches the signed-in profile into profileResult; authorization is "token_type
     * access_token". Call it on the main thread.
     */
    suspend fun fetchUserProfile(url: String, authorization: String) {
        profileResult.value = BasePresenter.safeApiCall { LoginUserProfileCall(repository, url, authorization).call() }
    }
}
