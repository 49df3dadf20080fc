/*
 * Tests data-layer calls against a local store server through a real Retrofit client using Gson.
 * One test checks that the default data parses and that its endpoints point back at the server.
 * The other checks how safeApiCall turns a refused login and an unreachable server into Failure
 * values.
 */
package app.data

import app.api.Result
import app.viewmodel.BasePresenter

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class StoreCallsTest {
    private val server = StoreServer.start()

    /**
     * Retrofit requires a base URL that ends in a slash, hence the appended "/".
     */
    private fun api(baseUrl: String) = ServiceLocator.get(
        Retrofit.Builder().baseUrl("$baseUrl/").addConverterFactory(GsonConverterFactory.create()).build()
    )

    @After
    fun stop() = server.stop()

    @Test
    fun defaultDataComesBackParsedWithEndpointsOnTheStore() {
        val data = runBlocking { DefaultDataCall(SplashRepository(api(server.baseUrl())), server.baseUrl() + "/api/wc/default").call() }

        // Endpoints in the default data are absolute URLs on the same server, so later calls can
        // use them directly.
        assertTrue(data.api_version_info?.api_ams_wc_get_products?.apiUrl!!.startsWith(server.baseUrl()))
    }

    @Test
    fun safeApiCallMapsHttpErrorsWithTheirBodyAndNetworkErrors() {
        val repository = LoginRepository(api(server.baseUrl()))
        val data = runBlocking { DefaultDataCall(SplashRepository(repository.api), server.baseUrl() + "/api/wc/default").call() }
        val login = data.api_version_info?.api_ams_wc_login?.apiUrl!!
        // A wrong password gives an HTTP error rather than a network one, carrying the status code
        // and the parsed error body's message.
        val refused = runBlocking {
            BasePresenter.safeApiCall { UserLoginCall(repository, login, hashMapOf("username" to "jane@example.com", "password" to "wrong")).call() }
        } as Result.Failure
        assertEquals(false, refused.isNetworkError)
        assertTrue(refused.errorCode!! >= 400)
        assertTrue(refused.errorBody?.message!!.isNotEmpty())

        // With the server stopped the call cannot connect, so the Failure is a network error with
        // no code and no body.
        server.stop()
        val offline = runBlocking { BasePresenter.safeApiCall { DefaultDataCall(SplashRepository(api(server.baseUrl())), server.baseUrl() + "/api/wc/default").call() } }
        assertEquals(Result.Failure(true, null, null), offline)
    }
}
