/*
 * Holds the register screen's results: profile updates, the login response from registration, and
 * auth cookies. Each is filled by a call launched in viewModelScope or by the getRegisterUser
 * extension.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.AdditionalFieldRepository
import app.h.k.l.z.android.network.models.authCookies.AuthCookiesData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.viewmodel.BasePresenter
import kotlinx.coroutines.launch

class RegisterViewModel(val repository: AdditionalFieldRepository) : ViewModel() {

    val userProfileData = MutableLiveData<Result<UserProfileData>>()
    /**
     * Filled by getRegisterUser with the registration response.
     */
    val loginData = MutableLiveData<Result<LoginData>>()
    val authCookiesData = MutableLiveData<Result<AuthCookiesData>>()
    val refreshedUserProfile = MutableLiveData<Result<UserProfileData>>()

    /**
     * Posts params (billing, shipping) to the profile into userProfileData; token is
     * "token_type access_token".
     */
    fun updateUserProfile(url: String, token: String, params: HashMap<String, Any>) {
        viewModelScope.launch {
            userProfileData.value = BasePresenter.safeApiCall { repository.updateUserProfile(url, token, params) }
        }
    }

    /**
     * Posts the auth-cookie result for token into authCookiesData; the coroutine is cancelled when
     * the view model is cleared.
     */
    fun fetchAuthCookies(url: String, token: String) {
        viewModelScope.launch {
            authCookiesData.value = BasePresenter.safeApiCall { repository.getUserAuthCookies(url, token) }
        }
    }
}
