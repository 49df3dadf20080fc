/*
 * Reads profile data through UserProfileCall with the token, and fetches checkout fields with
 * token-less headers.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the address screen.
 */
class AddressRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getUserProfileData(url: String, token: String) = UserProfileCall(this, url, token).call()
    suspend fun getCheckoutFields(url: String) = api.getCheckoutFields(url, headers())
}
