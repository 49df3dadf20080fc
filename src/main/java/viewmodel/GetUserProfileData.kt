/*
 * Delivers the user's profile to active observers of userProfileLiveData, then sets it back to
 * null.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun AddressViewModel.getUserProfileData(wooEndPoint: String, userId: String) {
    userProfileLiveData.value = BasePresenter.safeApiCall { repository.getUserProfileData(wooEndPoint, userId) }
    userProfileLiveData.value=null
}
