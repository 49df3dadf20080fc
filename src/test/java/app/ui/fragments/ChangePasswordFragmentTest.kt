/*
 * Tests the Compose password form of ChangePasswordFragment in HomeActivity. A matching new
 * password must be sent to the server and then work for login. A mismatched confirmation must be
 * shown as an error with no request sent. The setup builds the api, caches store data and saves
 * Jane's login. The scenario opened by open is kept in a field so the teardown can close it before
 * stopping the server.
 */
package app.ui.fragments

import android.content.Context

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.api.ApiService
import app.data.LoginRepository
import app.data.UserLoginCall
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.gson.Gson

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class ChangePasswordFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var api: ApiService

    /** Default data from the stand-in, and jane signed in. */
    @Before
    fun signIn() {
        AppConfig.baseUrl = server.baseUrl()
        api = ServiceLocator.get(
            Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
        )
        ListScreens.saveStoreData(server, context)
        ApiData.saveLoginData(context, Gson().toJson(login("Secret-123")))
    }

    private var scenario: ActivityScenario<HomeActivity>? = null

    @After
    fun stop() {
        scenario?.close()
        server.stop()
    }

    @Test
    fun theNewPasswordIsAccepted() {
        val scenario = open()

        type("Secret-123", "Fresh-pass-77", "Fresh-pass-77")
        compose.onNodeWithText("Save").performClick()
        // Polls for up to ten seconds until the activity holds no ChangePasswordFragment;
        // onActivity runs the check on the main thread.
        compose.waitUntil(10_000) {
            var open = true
            scenario.onActivity { open = it.supportFragmentManager.fragments.any { f -> f is ChangePasswordFragment } }
            !open
        }

        assertTrue(server.requests().any { it.startsWith("POST /api/wc/user/change-password") })
        // Logging in with the new password and getting a nonempty token shows the server stored
        // the change.
        assertTrue(login("Fresh-pass-77").access_token!!.isNotEmpty())
    }

    @Test
    fun aMismatchedConfirmationIsRejected() {
        open()

        type("Secret-123", "Fresh-pass-77", "Other-pass-77")
        compose.onNodeWithText("Save").performClick()

        compose.onNodeWithText("Passwords do not match").assertExists()
        // No request path containing change-password means the mismatch was caught before anything
        // was sent.
        assertEquals(0, server.requests().count { it.contains("change-password") })
    }

    private fun open(): ActivityScenario<HomeActivity> {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        scenario.onActivity { it.addFragment(ChangePasswordFragment(), true) }
        this.scenario = scenario
        compose.waitForIdle()
        return scenario
    }

    /** Types the current, new and confirmed password, in the form's order. */
    private fun type(vararg passwords: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        // Passwords go to the text-settable nodes by index, in on-screen order; with fewer nodes
        // than passwords the lookup fails.
        passwords.forEachIndexed { i, password -> fields[i].performTextInput(password) }
    }

    private fun login(password: String) = runBlocking {
        // Logs in through UserLoginCall and LoginRepository against this server's login path and
        // returns the login response.
        UserLoginCall(
            LoginRepository(api), server.baseUrl() + "/api/wc/user/login",
            hashMapOf("username" to "jane@example.com", "password" to password)
        ).call()
    }
}
