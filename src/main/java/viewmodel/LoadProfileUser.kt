/*
 * Fetches the user's profile with the token and publishes it to userProfile as a one-shot event.
 */
package viewmodel

import app.data.userProfileRequest
import app.viewmodel.BasePresenter

/** Publishes the fetched profile, then clears the value again. */
suspend fun ProfileViewModel.loadProfileUser(url: String, token: String) {
    userProfile.value = BasePresenter.safeApiCall(userProfileRequest(repository, url, token))
    // Only observers active now see the result; later ones get null.
    userProfile.value = null
}
