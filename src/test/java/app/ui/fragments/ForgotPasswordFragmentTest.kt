/*
 * Drives the Compose forgot-password form inside HomeActivity against a local StoreServer. A known
 * email posts a reset request and the screen closes. An empty field shows the form's error and
 * calls nothing. Default data without the reset endpoint shows the generic error toast and sends
 * nothing. Each test saves the store data in @Before and then opens the fragment through
 * openForgotPassword.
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

import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun saveDefaultData() {
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun knownEmailIsAcceptedAndTheScreenCloses() {
        val scenario = openForgotPassword()

        compose.onNode(hasSetTextAction()).performTextInput("jane@example.com")
        compose.onNodeWithText("Continue").performClick()
        // Polls for up to 10 s until no ForgotPasswordFragment is left. The flag starts as true,
        // so a poll that never reaches the activity counts as still open.
        compose.waitUntil(10_000) {
            var open = true
            scenario.onActivity { open = it.supportFragmentManager.fragments.any { f -> f is ForgotPasswordFragment } }
            !open
        }

        // requests() and bodies() are read by the same index, so the position of the reset request
        // also locates its body. indexOfFirst gives -1 when there is no match, which the next
        // assert rejects.
        val reset = server.requests().indexOfFirst { it.startsWith("POST /api/wc/user/reset-password") }
        assertTrue(reset >= 0)
        assertTrue(server.bodies()[reset].contains("jane@example.com"))
    }

    @Test
    fun emptyFieldShowsTheFormsError() {
        openForgotPassword()

        compose.onNodeWithText("Continue").performClick()

        compose.onNodeWithText("Please enter your email address").assertExists()
        assertEquals(0, server.requests().count { it.contains("reset-password") })
    }

    @Test
    fun withoutAResetEndpointTheErrorShowsAndNothingIsSent() {
        // Removing this key from api_version_info leaves the screen without a reset URL, while the
        // rest of the saved data stays as it was.
        ListScreens.editDefaultData(context) { ListScreens.at(it, "api_version_info").remove("api_ams_wc_post_send_password_reset_link") }
        // Closed at the end: the typed-in field's cursor would keep the next test's compose busy.
        openForgotPassword().use {
            compose.onNode(hasSetTextAction()).performTextInput("jane@example.com")
            compose.onNodeWithText("Continue").performClick()
            compose.waitForIdle()

            // Compares against the string resource rather than literal text, so the check follows
            // whatever the app's resources hold.
            assertEquals(context.getString(R.string.some_error_occured), ShadowToast.getTextOfLatestToast())
            assertEquals(0, server.requests().count { it.contains("reset-password") })
        }
    }

    private fun openForgotPassword(): ActivityScenario<HomeActivity> {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        scenario.onActivity { it.addFragment(ForgotPasswordFragment(), true) }
        // Waits until Compose has rendered the form, so the node lookups that follow can find its
        // fields.
        compose.waitForIdle()
        return scenario
    }
}
