/*
 * Opens CustomWebViewFragment in HomeActivity with different argument bundles. Its web view is
 * checked through Robolectric's shadow, which records loaded URLs and back calls without a real
 * browser. The setup points the app at the local server, saves its default data, marks the user as
 * signed out and clears all cookies, so no cookie carries over between tests. The signed-in test
 * logs in through LoginRepository, stores the auth cookies and sets the flag itself; the others
 * run as a guest.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class CustomWebViewFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * A getter, so each use asks the context for the preferences file again; only its isLoggedIn
     * flag is touched here.
     */
    private val prefs get() = context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)

    @Before
    fun saveStoreData() {
        AppConfig.baseUrl = server.baseUrl()
        ListScreens.saveStoreData(server, context)
        prefs.edit().putBoolean("isLoggedIn", false).apply()
        // removeAllCookies runs with no callback.
        CookieManager.getInstance().removeAllCookies(null)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aLoggedInUserGetsTheUrlWithTheLoginCookieAndTheThemeSettings() {
        // Signed in as the start does it: the stand-in's token, then its WordPress cookies.
        val urls = ApiData.getDefaultData(context).api_version_info!!
        val repository = LoginRepository(api)
        val login = runBlocking {
            UserLoginCall(repository, urls.api_ams_wc_login?.apiUrl!!, hashMapOf("username" to "jane@example.com", "password" to "Secret-123")).call()
        }
        // The cookies are requested with the token type and access token joined by a space, as in
        // the Authorization header.
        val cookies = runBlocking { repository.getUserAuthCookies(urls.api_ams_wc_get_user_auth_cookies?.apiUrl!!, "${login.token_type} ${login.access_token}") }
        // The cookies are stored as their JSON form.
        ApiData.saveAuthCookies(context, Gson().toJson(cookies))
        prefs.edit().putBoolean("isLoggedIn", true).apply()

        val page = server.baseUrl() + "/terms"
        val screen = open(Bundle().apply {
            putString("url", page)
            putBoolean("show_home_header", true)
        })
        val browser = screen.amsWebView.browser!!

        assertEquals(page, shadowOf(browser).lastLoadedUrl)
        // The cookie's name is the fixed prefix followed by cookie_hash; with a hash "abc" and a
        // value "v" the page's cookie would read "wordpress_logged_in_abc=v".
        assertEquals(
            "wordpress_logged_in_${cookies.cookie_hash}=${cookies.wordpress_logged_in_}",
            CookieManager.getInstance().getCookie(page)
        )
        assertTrue(browser.settings.javaScriptEnabled)
        assertTrue(browser.settings.builtInZoomControls)
        assertTrue(screen.amsWebView.pullToRefreshEnabled)
        // The home header: the store's name with search and cart.
        val bar = screen.binding.amsTitleBar
        assertEquals(View.VISIBLE, bar.visibility)
        // texts() collects every TextView in the bar, nested ones included, so the check holds
        // whatever the layout.
        assertTrue(texts(bar).containsAll(listOf("Corner Store", "Search", "Cart")))
    }

    @Test
    fun aGuestGetsNoCookieAndBackGoesThroughTheHistoryFirst() {
        val first = server.baseUrl() + "/terms"
        val screen = open(Bundle().apply { putString("url", first) })
        val browser = screen.amsWebView.browser!!
        assertEquals(first, shadowOf(browser).lastLoadedUrl)
        assertNull(CookieManager.getInstance().getCookie(first))
        // Without show_home_header the title bar stays hidden.
        assertEquals(View.GONE, screen.binding.amsTitleBar.visibility)

        // The user follows a link: the web view's history now has two pages.
        shadowOf(browser).pushEntryToHistory(first)
        // With two history entries the web view can go back. The first back press goes back inside
        // the page and leaves the fragment added. The second press, with no earlier page left,
        // removes the fragment.
        shadowOf(browser).pushEntryToHistory(server.baseUrl() + "/privacy")
        screen.requireActivity().onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(1, shadowOf(browser).goBackInvocations)
        assertEquals(first, browser.url)
        assertTrue(screen.isAdded)

        screen.requireActivity().onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(!screen.isAdded)
    }

    @Test
    fun aCustomApiPostLoadsTheLinkTheStoreGives() {
        // With custom_api set and no url, the page address comes from the store's reply for the
        // given rest_base and id. waitUntil polls until the loaded URL ends in that post's slug.
        val screen = open(Bundle().apply {
            putBoolean("custom_api", true)
            putString("rest_base", "posts")
            putString("id", "401")
        })
        val browser = screen.amsWebView.browser!!
        waitUntil { shadowOf(browser).lastLoadedUrl?.endsWith("/spring-arrivals") == true }
    }

    @Test
    fun withoutTheNativeLoaderSettingThePageStillLoads() {
        // Removes the show_native_loader key from the saved default data under theme,
        // app_settings, web_view_settings before the screen opens.
        ListScreens.editDefaultData(context) { ListScreens.at(it, "theme", "app_settings", "web_view_settings").remove("show_native_loader") }
        val page = server.baseUrl() + "/terms"

        val screen = open(Bundle().apply { putString("url", page) })

        assertEquals(page, shadowOf(screen.amsWebView.browser!!).lastLoadedUrl)
    }

    @Test
    fun aPhotoTheCameraSavedGoesToThePageThatAskedForAFile() {
        val screen = open(Bundle().apply { putString("url", server.baseUrl() + "/terms") })
        val browser = screen.amsWebView.browser!!
        // These two fields are what a page's file request leaves on the browser: the path the
        // camera was told to save to, and the callback that gets the result.
        var picked: Array<Uri>? = null
        browser.cameraPhotoPath = "file:///data/photo.jpg"
        browser.filePathCallback = android.webkit.ValueCallback { picked = it }

        // The camera answers OK with an intent that carries neither data nor clip data.
        screen.onActivityResult(1, Activity.RESULT_OK, Intent())

        // With neither data nor clip data in the result, the callback gets the camera path as a
        // one-item array.
        assertEquals(listOf(Uri.parse("file:///data/photo.jpg")), picked?.toList())
    }

    /**
     * The scenario is not kept, so the activity is left open when the test ends.
     */
    private fun open(args: Bundle): CustomWebViewFragment {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val fragment = CustomWebViewFragment().apply { arguments = args }
        scenario.onActivity { it.addFragment(fragment, true) }
        idle()
        return fragment
    }

    /**
     * Walks the tree depth first: a TextView gives its text, a group gives its children's texts in
     * order, and any other view gives nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
