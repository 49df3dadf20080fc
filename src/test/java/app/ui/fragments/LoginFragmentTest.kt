/*
 * Drives the view-based LoginFragment in HomeActivity against a local StoreServer. A known email
 * logs in and saves the login, cookies and profile. An unknown email goes on to the registration
 * form. A wrong password shows the server's message as a toast and saves nothing. The Google
 * button starts Play Services sign-in when the default data allows it. An empty list of button
 * text colours still leaves the form usable. signIn walks the two-step form: email first, then the
 * password once its field appears.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import com.google.gson.Gson
import com.google.gson.JsonParser

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun saveDefaultData() {
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun knownUserLogsInAndTheLoginDataIsSaved() {
        val activity = openLogin()

        signIn(activity, "jane@example.com", "Secret-123")
        // peekNextStartedActivity leaves the intent in the queue, so nextStartedActivity below can
        // still take it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The !! fails the test if no login data was saved.
        assertTrue(ApiData.getLoginData(context)?.access_token!!.isNotEmpty())
        assertTrue(ApiData.getAuthCookies(context) != null)
        assertEquals("jane@example.com", ApiData.getUserProfileData(context)?.email)
        // A login counts only if the app also fetched the user's profile from the server.
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/user/profile") })
    }

    @Test
    fun unknownEmailRegistersAndTheLoginDataIsSaved() {
        val activity = openLogin()

        // The password field's hint switches to "New password" for an email the store does not
        // know, and that is how signIn waits for the registration form.
        signIn(activity, "new.buyer@example.com", "Fresh-pass-1", passwordHint = "New password")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertTrue(server.requests().any { it.startsWith("POST /api/wc/user/register") })
        assertTrue(ApiData.getLoginData(context)?.access_token!!.isNotEmpty())
        assertEquals("new.buyer@example.com", ApiData.getUserProfileData(context)?.email)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = openLogin()

        signIn(activity, "jane@example.com", "not-her-password")
        // Waits for any toast, since the server's reply arrives asynchronously.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(
            "The password you entered for the email address jane@example.com is incorrect.",
            ShadowToast.getTextOfLatestToast()
        )
        // Nothing is saved after a failed login, so the stored login data stays null.
        assertNull(ApiData.getLoginData(context))
        // The progress bar must be hidden again once the error is shown.
        assertEquals(View.GONE, activity.findViewById<View>(app.h.k.l.z.android.R.id.progress_bar).visibility)
    }

    @Test
    fun theGooglePressStartsThePlayServicesSignIn() {
        // Parses the JSON of the saved default data into an editable tree.
        val data = JsonParser.parseString(Gson().toJson(ApiData.getDefaultData(context))).asJsonObject
        data.getAsJsonObject("theme").getAsJsonObject("app_settings").getAsJsonObject("general_settings")
            .addProperty("social_login_google_allowed_bool", 1)
        // Only ApiData's copy is rewritten here; AppConfig.defaultData keeps the value from
        // saveStoreData.
        ApiData.saveDefaultData(context, data.toString())
        val activity = openLogin()

        button(activity.findViewById(app.h.k.l.z.android.R.id.container), "Google").performClick()

        // Only the class name's ending is compared, so the check does not depend on the sign-in
        // activity's package.
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith("SignInHubActivity"))
    }

    @Test
    fun anEmptyButtonTextColourListStillShowsTheForm() {
        ListScreens.editDefaultData(context) {
            // at throws if any key on this path is missing, so the path must exist in the saved
            // data.
            ListScreens.at(it, "theme", "loginSignupScreen", "login_screen_button_text_color_object", "app_data")
                .add("colors", JsonParser.parseString("[]"))
        }
        val activity = openLogin()

        // button throws NoSuchElementException if no Continue button was built, and that is this
        // test's assertion.
        button(activity.findViewById(app.h.k.l.z.android.R.id.container), "Continue")
    }

    private fun openLogin(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(LoginFragment(), false)
        idle()
        // The looper has already been idled, so the fragment's views exist when the caller looks
        // them up.
        return activity
    }

    /** Types the email, continues, waits for the password field, types the password, continues. */
    private fun signIn(activity: HomeActivity, email: String, password: String, passwordHint: String = "Password") {
        val root = activity.findViewById<ViewGroup>(app.h.k.l.z.android.R.id.container)
        field(root, "Email").setText(email)
        button(root, "Continue").performClick()
        // Waits until a visible EditText with the expected hint exists, because the password step
        // appears only after the email is checked.
        waitUntil { views(root).any { it is EditText && it.hint?.toString() == passwordHint && it.visibility == View.VISIBLE } }
        field(root, passwordHint).setText(password)
        button(root, "Continue").performClick()
    }

    /**
     * first throws if no EditText has this hint.
     */
    private fun field(root: View, hint: String): EditText =
        views(root).filterIsInstance<EditText>().first { it.hint?.toString() == hint }

    private fun button(root: View, text: String): Button =
        views(root).filterIsInstance<Button>().first { it.text.toString() == text }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
