/*
 * Checks that the rows of SettingsFragment, shown in HomeActivity, open the right screens. Before
 * each test the default data is fetched from a local StoreServer through DefaultDataCall, edited
 * as JSON, and saved over what saveStoreData wrote. The helpers find a row by walking the settings
 * view tree for the first TextView whose text starts with a prefix. openRow clicks that row,
 * drains the main looper and takes the last fragment as the screen it opened. back pops that
 * screen, so the next row is pressed on the settings screen again.
 */
package fragments

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider

import app.data.DefaultDataCall
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.ui.fragments.ChatFragment
import app.ui.fragments.LanguageFragment
import app.ui.fragments.ListScreens
import app.ui.fragments.MultiSiteFragment
import app.ui.fragments.TermsConditionsFragment

import com.google.gson.Gson
import com.google.gson.JsonParser

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The stand-in's default data with multisite (two stores), language and support chat turned on. */
    @Before
    fun saveDefaultData() {
        AppConfig.baseUrl = server.baseUrl()
        val api = ServiceLocator.get(
            Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
        )
        val data = runBlocking { DefaultDataCall(SplashRepository(api), server.baseUrl() + "/api/wc/default").call() }
        val json = Gson().toJsonTree(data).asJsonObject
        // Fails at once if the fetched data lacks theme or subscription_add_ons.
        val addOns = json.getAsJsonObject("theme").getAsJsonObject("subscription_add_ons")
        // JsonObject.add replaces any entry with the same key, so these values override what the
        // server sent.
        addOns.add("multisite_support_feature", JsonParser.parseString("""{"status": 1}"""))
        addOns.add("language_support_feature", JsonParser.parseString("""{"status": 1}"""))
        addOns.add("customer_support_modules", JsonParser.parseString(
            """{"status": 1, "chatSetting": {"showChatLinkInSettings": 1, "chatLinkTextInSettings": "Support chat"},
               "data": [{"module_status": 1}]}"""
        ))
        json.add("multisite_connected_stores", JsonParser.parseString(
            """[{"client_id": "uk-1", "client_secret": "uk-secret", "country_iso": "GB", "app_name": "Store UK", "show_app_name": 1},
                {"client_id": "us-1", "client_secret": "us-secret", "country_iso": "US", "app_name": "Store US", "show_app_name": 1}]"""
        ))
        // Runs before the edited copy is saved, so the saveDefaultData write below is the last one
        // and the one the fragment reads.
        ListScreens.saveStoreData(server, context)
        ApiData.saveDefaultData(context, json.toString())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun rowsOpenTheirScreens() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(SettingsFragment(), false)
        idle()

        // Only the prefix is matched, so the row passes whichever store name follows it.
        assertTrue(openRow(activity, "Site: ") is MultiSiteFragment)
        back(activity)
        assertTrue(openRow(activity, "Language: English (UK)") is LanguageFragment)
        back(activity)
        val chat = openRow(activity, "Support chat")
        assertTrue(chat is ChatFragment)
        // The chat screen is checked by its visible text as well as by its type.
        assertTrue(texts(chat.requireView()).any { it.startsWith("Support: Hello!") })
        back(activity)
        val terms = openRow(activity, "Terms & Conditions")
        assertTrue(terms is TermsConditionsFragment)
        // The terms URL must be derived from the server's base URL.
        assertEquals(server.baseUrl() + "/terms", terms.arguments?.getString("url"))
        back(activity)

        row(activity, "Push notifications").performClick()
        // This row opens the system notification settings rather than a fragment, so it is checked
        // through the started intent.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun settingsWithoutACurrencyEntryStillOpen() {
        // Saves the settings again without the woocommerce_currency entry; the !! fails the test
        // early if no settings were saved.
        ApiData.saveSettingsData(context, Gson().toJson(ApiData.getSettingsData(context)!!.filter { it.id != "woocommerce_currency" }))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(SettingsFragment(), false)
        idle()

        assertTrue(row(activity, "Push notifications").isShown)
    }

    /** Presses the settings row that starts with [text] and returns the screen it opened. */
    private fun openRow(activity: HomeActivity, text: String): Fragment {
        row(activity, text).performClick()
        idle()
        // After a row click, the last fragment in the manager is the screen that click added.
        return activity.supportFragmentManager.fragments.last()
    }

    private fun back(activity: HomeActivity) {
        activity.supportFragmentManager.popBackStack()
        idle()
    }

    private fun row(activity: HomeActivity, text: String): TextView {
        // Searching by type finds the settings fragment even while another screen sits above it.
        // first throws when no row matches the prefix, which fails the test.
        val settings = activity.supportFragmentManager.fragments.first { it is SettingsFragment }.requireView()
        return views(settings.findViewById<View>(R.id.settings_view)).filterIsInstance<TextView>()
            .first { it.text.startsWith(text) }
    }

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Depth-first, parent before children. Unlike StartCommand.texts, hidden views are included.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
