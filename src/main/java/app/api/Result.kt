/*
 * Wraps an API call's outcome: either a typed value, or failure details usable as any Result type.
 */
package app.api

import app.h.k.l.z.android.network.response.ErrorBody

sealed class Result<out T> {
    data class Success<out T>(val value: T): Result<T>()
    data class Failure(val isNetworkError: Boolean, val errorCode: Int?,
                       val errorBody: ErrorBody?
    ): Result<Nothing>()
}
