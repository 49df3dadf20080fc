/*
 * Holds the profile screen's request results as LiveData. Edit and password change are launched
 * here in viewModelScope, while the country and delete-account loaders in this package write
 * countries and deleteResult. All these requests go through BasePresenter.safeApiCall, and the
 * running ones are cancelled when the ViewModel is cleared.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.data.ProfileRepository
import app.data.editProfileRequest
import app.h.k.l.z.android.network.models.changePassword.ChangePasswordData
import app.h.k.l.z.android.network.models.countries.CountryData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.viewmodel.BasePresenter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ProfileViewModel(
    val repository: ProfileRepository
) : ViewModel() {

    val userProfile = MutableLiveData<Result<UserProfileData>>()
    val changePasswordResult = MutableLiveData<Result<ChangePasswordData>>()
    val editProfileResult = MutableLiveData<Result<UserProfileData>>()
    val countries = MutableLiveData<Result<CountryData>>()
    val deleteResult = MutableLiveData<Result<UserProfileData>>()



    /**
     * Returns the launched Job so the caller can wait for or cancel the edit; url and body go on
     * as given, including null.
     */
    fun editProfile(
        url: String?,
        token: String,
        body: HashMap<String, Any>?
    ): Job {
        return viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            editProfileResult.value = BasePresenter.safeApiCall(
                editProfileRequest(repository, url, token, body))
        }
    }

    fun changePassword(url: String?, token: String, passwords: HashMap<String, String>?) {
        // Unlike editProfile, nulls are replaced first: a null url becomes an empty string and
        // null passwords an empty map. The result of ChangePasswordBlock is invoked, and no Job is
        // returned.
        viewModelScope.launch { ChangePasswordBlock(this@ProfileViewModel, url.orEmpty(), token, passwords ?: hashMapOf())() }
    }
}
