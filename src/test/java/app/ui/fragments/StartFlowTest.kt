/*
 * Drives the app's start flow end to end against a local StoreServer under Robolectric. Each test
 * points AppConfig.baseUrl at the server, then either lets StartCommand.launch run the flow until
 * it rests or builds MainActivity by hand and feeds GettingStartedFragment data directly. The
 * failure cases stop the server first, so every later call fails and the fragment's error path
 * runs. startWithTheStoreStopped fetches and saves the store's data before stopping the server, so
 * later direct calls still get real data. stop runs after every test, including those that already
 * stopped the server themselves.
 */
package app.ui.fragments

import android.os.Looper
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.h.k.l.z.android.ui.activities.MainActivity
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import com.google.gson.Gson
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.StartCommand
import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and requests()
     * holds only that test's calls.
     */
    private val server = StoreServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun startReachesHomeWithDefaultDataAndSettingsSaved() {
        // Set before MainActivity is built, so its first requests go to this server.
        AppConfig.baseUrl = server.baseUrl()

        val reached = StartCommand.launch()

        assertTrue(reached is HomeActivity)
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Corner Store", ApiData.getDefaultData(context).app_name)
        assertNotNull(ApiData.getSettingsData(context))
        // containsAll rather than an exact list: extra calls or another order still pass, and only
        // these three paths must appear.
        assertTrue(server.requests().containsAll(listOf("GET /api/wc/init", "GET /api/wc/default", "GET /api/wc/settings")))
    }

    @Test
    fun unreachableStoreShowsTheErrorAndStaysOnTheStartScreen() {
        AppConfig.baseUrl = server.baseUrl()
        // Stopped before the activity exists, so even its first request fails.
        server.stop()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The error comes back asynchronously. The loop drains the main looper every 20 ms until a
        // toast appears and gives up after 10 s, so a timeout shows up below as a missing toast.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(main.getString(R.string.some_error_occured), ShadowToast.getTextOfLatestToast())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is GettingStartedFragment)
        // No activity was started, so the flow stayed on MainActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun defaultDataWithoutAConsentStatusStillLeadsHome() {
        // Only the fragment is needed; the activity half of the pair is discarded.
        val (_, start) = startWithTheStoreStopped()
        val json = Gson().toJsonTree(storeData).asJsonObject
        // The key is removed from theme.subscription_add_ons in a JSON copy, so the field is
        // absent when Gson parses the copy back into DefaultData.
        ListScreens.at(json, "theme", "subscription_add_ons").remove("consent_form_feature")

        // checkMultisite is called directly, skipping any network step; it must still start
        // HomeActivity.
        start.checkMultisite(Gson().fromJson(json, DefaultData::class.java))

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun aFailedSettingsRequestShowsTheError() {
        val (main, start) = startWithTheStoreStopped()
        // reset drops the toast left by the failed start-up, so the wait below can only end on a
        // toast raised after onDataLoaded.
        ShadowToast.reset()

        // The saved data is handed in directly; any request that follows goes to the stopped
        // server.
        start.onDataLoaded(storeData)
        ListScreens.waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(main.getString(R.string.some_error_occured), ShadowToast.getTextOfLatestToast())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is GettingStartedFragment)
    }

    /**
     * Set by startWithTheStoreStopped, so tests that read it must call that helper first.
     */
    private lateinit var storeData: DefaultData

    /** The start screen once its own requests have failed: the store's data is fetched, then the store stops. */
    private fun startWithTheStoreStopped(): Pair<MainActivity, GettingStartedFragment> {
        // Fetched while the server still runs; the returned data is kept so the tests can pass it
        // back to the fragment.
        storeData = ListScreens.saveStoreData(server, RuntimeEnvironment.getApplication())
        server.stop()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the start screen's own failure toast, so its requests are finished before the
        // test acts.
        ListScreens.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as GettingStartedFragment
    }
}
