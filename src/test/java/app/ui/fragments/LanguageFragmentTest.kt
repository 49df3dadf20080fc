/*
 * Follows a language change from start to finish. Tapping Deutsch in the Compose LanguageFragment
 * saves nothing yet. Continue saves the language code and name in shared preferences and starts
 * AnimationActivity, which in turn starts MainActivity. StartCommand then yields a HomeActivity
 * whose locale and Settings screen show the choice. Before Settings opens, the saved default data
 * is rewritten with the language add-on switched on.
 */
package app.ui.fragments

import android.content.Context
import android.content.Intent

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.AnimationActivity
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.h.k.l.z.android.ui.activities.MainActivity

import com.google.gson.Gson
import com.google.gson.JsonParser

import fragments.SettingsFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import start.StartCommand

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class LanguageFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every read fetches the preferences again. The file name must match the one the
     * app writes to.
     */
    private val prefs get() = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    @Before
    fun saveDefaultData() {
        ListScreens.saveStoreData(server, context)
    }

    /**
     * stop closes this, so a test that never assigns it would fail in stop with
     * UninitializedPropertyAccessException.
     */
    private lateinit var scenario: ActivityScenario<HomeActivity>

    @After
    fun stop() {
        scenario.close()
        server.stop()
    }

    /** Deutsch is confirmed, the app restarts, and Settings (language add-on on in the saved data) shows it in German. */
    @Test
    fun theChosenLanguageIsShownAndAppliedAfterTheRestart() {
        scenario = ActivityScenario.launch(HomeActivity::class.java)
        scenario.onActivity { it.addFragment(LanguageFragment(), true) }
        compose.waitForIdle()

        compose.onNodeWithText("Deutsch").performClick()
        compose.waitForIdle()
        // Selecting a language alone writes nothing; only Continue saves it.
        assertNull(prefs.getString("selected_language_code", null))

        compose.onNodeWithText("Continue").performClick()
        compose.waitForIdle()

        assertEquals("de", prefs.getString("selected_language_code", null))
        assertEquals("Deutsch", prefs.getString("selected_language_name", null))
        var restart: Intent? = null
        // nextStartedActivity takes the intent out of the shadow's queue, so a second read would
        // not return it.
        scenario.onActivity { restart = shadowOf(it).nextStartedActivity }
        assertEquals(AnimationActivity::class.java.name, restart?.component?.className)
        // Builds AnimationActivity with the restart intent itself, so the activity gets the same
        // extras the app sent.
        val animation = Robolectric.buildActivity(AnimationActivity::class.java, restart).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(animation).nextStartedActivity.component?.className)
        // The cast throws ClassCastException if the start ends on any other activity.
        val home = StartCommand.launch() as HomeActivity

        // The start saved the stand-in's default data (add-on off, the unpaid plan): the store's is on.
        val json = Gson().toJsonTree(ApiData.getDefaultData(context)).asJsonObject
        // getAsJsonObject returns null for a missing key, so the chain fails with an NPE if theme
        // or subscription_add_ons is absent.
        json.getAsJsonObject("theme").getAsJsonObject("subscription_add_ons")
            .add("language_support_feature", JsonParser.parseString("""{"status": 1}"""))
        ApiData.saveDefaultData(context, json.toString())
        home.addFragment(SettingsFragment(), true)
        ListScreens.idle()

        assertTrue(ListScreens.texts(home.window.decorView).contains("Language: Deutsch"))
        // locales[0] is the configuration's primary locale, which the restart must have switched
        // to German.
        assertEquals("de", home.resources.configuration.locales[0].language)
    }
}
