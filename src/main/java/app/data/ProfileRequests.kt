/*
 * Builds suspend lambdas for safeApiCall; nothing is sent until one runs.
 */
package app.data

import app.h.k.l.z.android.network.models.countries.CountryData
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

/**
 * The profile screen's requests, each handed to BasePresenter.safeApiCall as a suspend function.
 * token is the "token_type access_token" string sent as Authorization.
 */
fun userProfileRequest(repository: ProfileRepository, url: String, token: String): suspend () -> UserProfileData =
    { repository.getUserProfile(url, token) }

fun profileCountryRequest(repository: ProfileRepository, url: String): suspend () -> CountryData =
    { repository.getCountries(url) }

/**
 * The deletion reply is typed as UserProfileData.
 */
fun deleteUserRequest(repository: ProfileRepository, url: String, token: String, userId: String): suspend () -> UserProfileData =
    { repository.deleteUser(url, token, userId) }

/**
 * A null url becomes an empty string and a null body an empty map, both resolved when the lambda
 * runs.
 */
fun editProfileRequest(repository: ProfileRepository, url: String?, token: String, body: HashMap<String, Any>?): suspend () -> UserProfileData =
    { repository.editProfile(url.orEmpty(), token, body.orEmpty()) }
