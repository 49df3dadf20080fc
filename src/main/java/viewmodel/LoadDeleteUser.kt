package viewmodel

import app.data.deleteUserRequest
import app.viewmodel.BasePresenter

/** Delete-account call. */
suspend fun ProfileViewModel.loadDeleteUser(userId: String, authToken: String, deviceName: String) {
    // The request takes the device name before the auth token.
    deleteResult.value = BasePresenter.safeApiCall(deleteUserRequest(repository, userId, deviceName, authToken))
}
