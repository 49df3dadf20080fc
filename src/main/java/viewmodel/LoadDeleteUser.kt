package viewmodel

import app.data.deleteUserRequest
import app.viewmodel.BasePresenter

/** Delete-account call. */
suspend fun ProfileViewModel.loadDeleteUser(url: String, userId: String, token: String) {
    // The request takes the token before the user id.
    deleteResult.value = BasePresenter.safeApiCall(deleteUserRequest(repository, url, token, userId))
}
