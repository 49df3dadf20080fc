/*
 * Checks the store picker used when one app serves several connected stores. @Before saves default
 * data that lists two stores under multisite_connected_stores. Picking a store saves its client id
 * and secret, the multi-site flag and the app name in shared preferences, sets
 * ClientConfig.clientId and restarts through MainActivity. The second test runs under a French
 * locale. There, GettingStartedFragment, given data with the multisite add-on on, replaces itself
 * with a MultiSiteFragment that lists both stores.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.test.core.app.ApplicationProvider

import app.data.DefaultDataCall
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.h.k.l.z.android.ui.activities.MainActivity

import com.google.gson.Gson
import com.google.gson.JsonParser

import config.AppConfig
import config.ClientConfig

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
import org.robolectric.annotation.Config

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class MultiSiteFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The stand-in's default data with two connected stores. */
    @Before
    fun saveDefaultData() {
        AppConfig.baseUrl = server.baseUrl()
        val api = ServiceLocator.get(
            Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
        )
        // The fetched data is turned into a JSON tree so the connected stores can be added to it.
        val data = runBlocking { DefaultDataCall(SplashRepository(api), server.baseUrl() + "/api/wc/default").call() }
        val json = Gson().toJsonTree(data).asJsonObject
        json.add("multisite_connected_stores", JsonParser.parseString(
            """[{"client_id": "uk-1", "client_secret": "uk-secret", "country_iso": "GB", "country_name": "United Kingdom",
                 "app_name": "Store UK", "show_app_name": 1, "show_country_name": 1},
                {"client_id": "us-1", "client_secret": "us-secret", "country_iso": "US", "country_name": "United States",
                 "app_name": "Store US", "show_app_name": 1, "show_country_name": 1}]"""
        ))
        // saveStoreData saves its own default data first, and the edited JSON then overwrites
        // ApiData's copy. AppConfig.defaultData keeps the version without the stores.
        ListScreens.saveStoreData(server, context)
        ApiData.saveDefaultData(context, json.toString())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun pickingAStoreSavesItAndRestartsTheApp() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val fragment = MultiSiteFragment()
        fragment.arguments = Bundle().apply {
            // Both flags are false, so the picker opens as a plain screen over HomeActivity.
            putBoolean("fromBottom", false)
            putBoolean("fromStart", false)
        }
        activity.addFragment(fragment, false)
        shadowOf(Looper.getMainLooper()).idle()

        // Each row's text joins app_name and country_name with " - ", and here both are shown
        // because show_app_name and show_country_name are 1.
        views(fragment.requireView()).filterIsInstance<TextView>().first { it.text == "Store US - United States" }.performClick()

        val prefs = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        assertEquals("us-1", prefs.getString("client_id", null))
        assertEquals("us-secret", prefs.getString("client_secret", null))
        assertTrue(prefs.getBoolean("multiSite", false))
        assertEquals("Store US", prefs.getString("MergeAppName", null))
        assertEquals("us-1", ClientConfig.clientId)
        // Picking a store restarts the app by starting MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun aMultiSiteStartWithNoStoreOfTheDeviceCountryOffersTheStores() {
        // The server is stopped before MainActivity starts, so this test relies only on the data
        // @Before saved.
        server.stop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The cast fails if MainActivity's container starts with anything other than
        // GettingStartedFragment.
        val start = main.supportFragmentManager.findFragmentById(R.id.container) as GettingStartedFragment
        val json = Gson().toJsonTree(ApiData.getDefaultData(context)).asJsonObject
        json.getAsJsonObject("theme").getAsJsonObject("subscription_add_ons")
            .add("multisite_support_feature", JsonParser.parseString("""{"status": 1}"""))

        // The edited data is passed straight to checkMultisite and is not saved.
        start.checkMultisite(Gson().fromJson(json, DefaultData::class.java))
        shadowOf(Looper.getMainLooper()).idle()

        // After the looper has run, the container holds the picker in place of the start screen.
        val choice = main.supportFragmentManager.findFragmentById(R.id.container) as MultiSiteFragment
        assertTrue(views(choice.requireView()).filterIsInstance<TextView>().map { it.text.toString() }
            .containsAll(listOf("Store UK - United Kingdom", "Store US - United States")))
    }

    /**
     * Depth-first and pre-order: each view comes before its children.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()
}
