/*
 * Sends the shipping address to the profile endpoint through the repository. It publishes the
 * updated profile, or the failure, in updateProfileResponse.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.ShippingRepository
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.viewmodel.BasePresenter

/** The shipping-details screen's view model: saves the shipping address to the profile. */
class ShippingDetailsViewModel(val repository: ShippingRepository) : ViewModel() {

    /**
     * Holds only the latest save's result, because a new call replaces it.
     */
    val updateProfileResponse = MutableLiveData<Result<UserProfileData>>()

    /**
     * fields carries the address under "shipping"; token is "token_type access_token". Call on
     * the main thread.
     */
    suspend fun saveShippingDetails(url: String, token: String, fields: MutableMap<String, Any>) {
        updateProfileResponse.value = BasePresenter.safeApiCall { repository.saveShippingDetails(url, token, fields) }
    }
}
