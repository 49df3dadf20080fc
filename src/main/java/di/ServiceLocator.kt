/*
 * Each call asks the given Retrofit for an ApiService; nothing is cached in this object.
 */
package di

import app.api.ApiService

import retrofit2.Retrofit

/**
 * Hands out the ApiService for a Retrofit client.
 */
object ServiceLocator {
    fun get(client: Retrofit): ApiService = client.create(ApiService::class.java)
}
