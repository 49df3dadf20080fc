/*
 * Posts the shipping fields as a profile update sent with the user's token.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of shipping details.
 */
class ShippingRepository(api: ApiService) : BasePresenter(api) {
    suspend fun saveShippingDetails(url: String, token: String, fields: Map<String, Any>) = api.postUserProfile(url, headers(token), fields)
}
