/*
 * The user-specific calls send the caller's token, and the country list is fetched without one.
 */
package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the profile screen.
 */
class ProfileRepository(api: ApiService) : BasePresenter(api) {
    suspend fun getUserProfile(url: String, token: String) = api.getUserProfile(url, headers(token))
    suspend fun getCountries(url: String) = api.getCountries(url, headers())
    /**
     * Adds the user id as a path segment: url "api/users" and id "7" give "api/users/7".
     */
    suspend fun deleteUser(url: String, token: String, userId: String) = api.deleteUserProfile("$url/$userId", headers(token))
    suspend fun editProfile(url: String, token: String, body: Map<String, Any>) = api.postUserProfile(url, headers(token), body)
}
