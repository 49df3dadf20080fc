/*
 * Tests the Compose-based EditProfileFragment2 hosted in HomeActivity. createEmptyComposeRule
 * finds the Compose content the fragment puts on screen without launching an activity of its own.
 * The setup points the app and the API at the local server, saves the store data and stores a
 * login response, so the screen opens signed in. Fields are picked by their order among nodes that
 * accept text (0 first name, 1 last name). The server's request log shows whether a profile update
 * was posted.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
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
class EditProfileFragment2Test {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * lateinit because the API can be built only after the server URL is known in the setup.
     */
    private lateinit var api: ApiService

    /** Default data from the stand-in, and jane signed in. */
    @Before
    fun signIn() {
        AppConfig.baseUrl = server.baseUrl()
        api = ServiceLocator.get(
            Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
        )
        ListScreens.saveStoreData(server, context)
        val login = runBlocking {
            UserLoginCall(
                LoginRepository(api), server.baseUrl() + "/api/wc/user/login",
                hashMapOf("username" to "jane@example.com", "password" to "Secret-123")
            ).call()
        }
        // The login response is stored as JSON, the form the app keeps for a signed-in user.
        ApiData.saveLoginData(context, Gson().toJson(login))
    }

    private var scenario: ActivityScenario<HomeActivity>? = null

    @After
    fun stop() {
        scenario?.close()
        server.stop()
    }

    @Test
    fun theNamesAreSavedToTheStore() {
        val scenario = open()

        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Janet")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("Dover")
        compose.onNodeWithText("Save").performClick()
        // Polls for up to ten seconds until the fragment is gone. onActivity runs on the main
        // thread, so its answer is copied into a local variable for the check.
        compose.waitUntil(10_000) {
            var open = true
            scenario.onActivity { open = it.supportFragmentManager.fragments.any { f -> f is EditProfileFragment2 } }
            !open
        }

        val update = server.requests().indexOfFirst { it.startsWith("POST /api/wc/user/profile") }
        // indexOfFirst gives -1 when no update was posted; this check stops the test before
        // bodies() is read with that index.
        assertTrue(update >= 0)
        assertTrue(server.bodies()[update].contains("Janet") && server.bodies()[update].contains("Dover"))
        // After saving, the locally kept profile holds the new first name as well.
        assertEquals("Janet", ApiData.getUserProfileData(context)?.first_name)
    }

    @Test
    fun anEmptyFirstNameIsRefused() {
        open()

        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onNodeWithText("Save").performClick()

        // The field's label and the error under it
        assertEquals(2, compose.onAllNodesWithText("First name").fetchSemanticsNodes().size)
        // The refusal happens before any request, so no profile POST reaches the server.
        assertEquals(0, server.requests().count { it.startsWith("POST /api/wc/user/profile") })
    }

    /**
     * The arguments give the current values the fields start with.
     */
    private fun open(): ActivityScenario<HomeActivity> {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val fragment = EditProfileFragment2()
        fragment.arguments = Bundle().apply {
            putString("first_name", "Jane")
            putString("last_name", "Doe")
            putString("email", "jane@example.com")
        }
        scenario.onActivity { it.addFragment(fragment, true) }
        this.scenario = scenario
        compose.waitForIdle()
        return scenario
    }
}
