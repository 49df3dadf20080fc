/*
 * Drives ProfileFragment inside HomeActivity against a local StoreServer, covering the signed-in
 * greeting, profile editing, logout, account deletion and the guest state. Before each test,
 * AppConfig.baseUrl and an ApiService are pointed at the server and store data is saved. signIn
 * must run before open(), because it stores the login result and the isLoggedIn flag the fragment
 * reads when it starts. The screen is view-based and its network work runs off the main thread, so
 * waitFor alternates main-looper idling with short sleeps. Assertions read the fragment's binding,
 * the server's request log and the CMS_SHARED_PREFERENCES file.
 */
package app.ui.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View

import utils.SharedPrefsHelper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.api.ApiService
import app.data.DefaultDataCall
import app.data.LoginRepository
import app.data.SplashRepository
import app.data.UserLoginCall
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.gson.Gson

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read fetches the preferences again and sees writes made after
     * construction. The logout test checks the isLoggedIn, login_data and auth_cookies keys here.
     */
    private val prefs get() = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
    private lateinit var api: ApiService

    /** Default data from the stand-in. */
    @Before
    fun saveDefaultData() {
        // Set before anything builds request URLs, so app code resolves against this test's
        // server.
        AppConfig.baseUrl = server.baseUrl()
        // Retrofit requires its base URL to end in "/", hence the appended slash.
        api = ServiceLocator.get(
            Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
        )
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theSignedInUserIsShownFromTheStoreAndASavedEditAtOnce() {
        signIn()
        val scenario = open()

        // The greeting is built from the profile the store returns for jane, "Jane" and "Doe".
        waitFor(scenario) { it.username() == "Hi Jane Doe!" }

        scenario.onActivity {
            assertEquals("jane@example.com", it.profile().binding.tvEmail.text.toString())
            assertEquals(View.VISIBLE, it.profile().binding.clLogout.visibility)
            assertEquals(View.GONE, it.profile().binding.clLogin.visibility)
        }
        // Proves the name came from the network, not only from the saved login.
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/user/profile") })

        // A saved edit is greeted at once.
        scenario.onActivity { it.profile().binding.clProfile.performClick() }
        compose.waitForIdle()
        // Assumes the first editable node is the first-name field. Replacing it with Janet should
        // turn the greeting into "Hi Janet Doe!" without a refetch.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Janet")
        compose.onNodeWithText("Save").performClick()

        waitFor(scenario) { it.username() == "Hi Janet Doe!" }
        // Saving must also close the edit screen.
        scenario.onActivity { assertFalse(it.supportFragmentManager.fragments.any { f -> f is EditProfileFragment2 }) }
    }

    @Test
    fun afterTheLogoutAGuestIsGreeted() {
        signIn()
        val scenario = open()
        waitFor(scenario) { it.username() == "Hi Jane Doe!" }

        scenario.onActivity { it.profile().binding.clLogout.performClick() }
        // The logout click opens a confirmation dialog. Its positive button confirms.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the queued logout work before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()

        scenario.onActivity {
            assertEquals("Hi Guest", it.username())
            assertEquals("", it.profile().binding.tvEmail.text.toString())
            assertEquals(View.VISIBLE, it.profile().binding.clLogin.visibility)
            assertEquals(View.GONE, it.profile().binding.clLogout.visibility)
        }
        // The default is true, so this passes only if false was actually written.
        assertFalse(prefs.getBoolean("isLoggedIn", true))
        // null means the key was removed, not merely emptied.
        assertNull(prefs.getString("login_data", null))
        assertNull(prefs.getString("auth_cookies", null))
    }

    @Test
    fun deletingTheAccountRemovesTheUserOnTheStore() {
        signIn()
        val scenario = open()
        waitFor(scenario) { it.username() == "Hi Jane Doe!" }

        scenario.onActivity { it.profile().binding.clDelete.performClick() }
        compose.waitForIdle()
        // The delete confirmation is a Compose dialog, unlike the logout one.
        compose.onNodeWithText("Delete").performClick()

        waitFor(scenario) { it.username() == "Hi Guest" }
        assertTrue(server.requests().any { it.startsWith("DELETE /api/wc/user/delete/1") })
        // A later login must fail with an HttpException (a non-2xx reply), which shows the store
        // itself removed the user, not just the app's local state.
        val refused = try {
            login()
            false
        } catch (e: HttpException) {
            true
        }
        assertTrue(refused)
        assertFalse(prefs.getBoolean("isLoggedIn", true))
    }

    @Test
    fun aGuestSeesTheGuestGreetingAndTheLoginRow() {
        val scenario = open()

        scenario.onActivity {
            assertEquals("Hi Guest", it.username())
            assertEquals(View.VISIBLE, it.profile().binding.clLogin.visibility)
            assertEquals(View.GONE, it.profile().binding.clDelete.visibility)
        }
        assertFalse(server.requests().any { it.contains("/user/profile") })
    }

    /** jane signed in, as the login screen leaves it. */
    private fun signIn() {
        ApiData.saveLoginData(context, Gson().toJson(login()))
        SharedPrefsHelper.saveBoolean(context, "isLoggedIn", true)
    }

    /**
     * Blocks on the suspend login call. signIn and the deletion test both use it.
     */
    private fun login() = runBlocking {
        UserLoginCall(
            LoginRepository(api), server.baseUrl() + "/api/wc/user/login",
            hashMapOf("username" to "jane@example.com", "password" to "Secret-123")
        ).call()
    }

    private fun open(): ActivityScenario<HomeActivity> {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        scenario.onActivity { it.addFragment(ProfileFragment(), true) }
        // Idling the main looper lets the fragment create its view before bindings are read.
        shadowOf(Looper.getMainLooper()).idle()
        return scenario
    }

    /**
     * `first` throws NoSuchElementException if no ProfileFragment is attached.
     */
    private fun HomeActivity.profile() = supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().first()

    private fun HomeActivity.username() = profile().binding.tvUsername.text.toString()

    /** Polls until the condition holds on the activity, at most about 10 s. */
    private fun waitFor(scenario: ActivityScenario<HomeActivity>, condition: (HomeActivity) -> Boolean) {
        var done = false
        // 200 rounds of 50 ms sleep come to about 10 s. Each round drains the main looper first so
        // posted UI updates land.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            scenario.onActivity { done = condition(it) }
            if (done) return
            Thread.sleep(50)
        }
        // A final check after the last round, so a timeout fails with the current greeting in the
        // message.
        scenario.onActivity { assertTrue("timed out; greeting: " + it.username(), condition(it)) }
    }
}
