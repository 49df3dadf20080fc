/*
 * Shared base for repositories. Subclasses build requests on api with headers() and wrap each
 * suspend call in safeApiCall, which turns its outcome into a Result instead of an exception.
 */
package app.viewmodel

import app.api.ApiService
import app.api.Result
import app.h.k.l.z.android.network.response.ErrorBody

import com.google.gson.Gson

import retrofit2.HttpException

import java.io.IOException

/**
 * Base of the repositories: holds the ApiService their calls go through and the headers every
 * call sends.
 */
abstract class BasePresenter(val api: ApiService) {

    /**
     * JSON headers; a token ("token_type access_token") is sent as Authorization.
     */
    open fun headers(token: String? = null): HashMap<String, String> {
        // A fresh map on each call, so callers may add entries; a null or blank token leaves only
        // these two.
        val headers = hashMapOf("Content-Type" to "application/json", "Accept" to "application/json")
        if (!token.isNullOrBlank()) headers["Authorization"] = token
        return headers
    }

    companion object {
        /**
         * Runs one call: its value as Success, an HTTP error as Failure with its code and parsed
         * error body, an I/O error as a network Failure.
         */
        suspend fun <T> safeApiCall(apiCall: suspend () -> T): Result<T> = try {
            Result.Success(apiCall())
        } catch (e: HttpException) {
            val body = try {
                // A missing error body hands Gson a null string and so gives a null body;
                // malformed JSON is caught below and also yields null.
                Gson().fromJson(e.response()?.errorBody()?.string(), ErrorBody::class.java)
            } catch (parse: Exception) {
                null
            }
            Result.Failure(false, e.code(), body)
        } catch (e: IOException) {
            // The first argument is true only here. Exceptions of any other type are not caught
            // and propagate to the caller.
            Result.Failure(true, null, null)
        }
    }
}
