/*
 * Exercises BillingDetailsFragment in a HomeActivity built by Robolectric, with Jane signed in and
 * her profile and the store's countries cached in ApiData. One test checks that the form is
 * prefilled from the profile and that saving a changed city updates the profile on the server. The
 * other checks that an empty first name is refused with a toast while the form stays open and the
 * profile still holds Jane. The profile helper reads the profile back from the server, so
 * assertions see what the store saved, not the local cache.
 */
package app.ui.fragments

import android.content.Context
import android.os.Looper
import android.widget.EditText
import android.widget.TextView

import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.gson.Gson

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
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class BillingDetailsFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * Default data is fetched while the test instance is built, before the setup, because urls is
     * needed by both the setup and the helpers.
     */
    private val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
    private val urls = defaultData.api_version_info!!
    private lateinit var authorization: String

    /** Jane is signed in, with her profile and the store's countries saved as the start and login leave them. */
    @Before
    fun signIn() {
        // AppConfig.baseUrl is pointed at this instance's server before store data is saved, since
        // each test instance starts its own server.
        AppConfig.baseUrl = server.baseUrl()
        ListScreens.saveStoreData(server, context)
        val login = runBlocking {
            api.postLogin(urls.api_ams_wc_login!!.apiUrl!!, emptyMap(),
                mapOf("username" to "jane@example.com", "password" to "Secret-123", "login_type" to "0"))
        }
        authorization = "${login.token_type} ${login.access_token}"
        ApiData.saveLoginData(context, Gson().toJson(login))
        context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit()
        ApiData.saveUserProfileData(context, Gson().toJson(profile()))
        val countries = runBlocking { api.getCountries(urls.api_ams_wc_get_countries!!.apiUrl!!, emptyMap()) }
        ApiData.saveAllCountries(context, countries)
        // The same list is saved as all countries and, copied into an ArrayList, as the billing
        // countries.
        ApiData.saveBillingCountries(context, ArrayList<CountryDataItem>(countries))
    }

    @After
    fun stop() = server.stop()

    @Test
    fun prefilledFormSavesTheChangedAddressToTheProfile() {
        val activity = openBilling()
        assertEquals("Jane", activity.findViewById<EditText>(R.id.et_first_name).text.toString())
        // Country and state show display names, United States (US) and Texas, while the profile
        // holds the codes US and TX checked after saving.
        assertEquals("United States (US)", activity.findViewById<TextView>(R.id.tv_country).text.toString())
        assertEquals("Texas", activity.findViewById<TextView>(R.id.tv_state).text.toString())

        activity.findViewById<EditText>(R.id.et_city).setText("Dallas")
        activity.findViewById<TextView>(R.id.ams_button).performClick()
        // Saving closes the form asynchronously, so the test waits until no BillingDetailsFragment
        // remains before reading the profile back.
        waitUntil { activity.supportFragmentManager.fragments.none { it is BillingDetailsFragment } }

        val billing = profile().billing!!
        assertEquals("Dallas", billing.city)
        assertEquals("US", billing.country)
        assertEquals("TX", billing.state)
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingFirstNameIsRefusedAndTheFormStays() {
        val activity = openBilling()

        activity.findViewById<EditText>(R.id.et_first_name).setText("")
        activity.findViewById<TextView>(R.id.ams_button).performClick()
        // The toast arrives asynchronously; waiting for any toast first avoids comparing against
        // null.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Billing First name is a required field.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.any { it is BillingDetailsFragment })
        // The server profile still has Jane, so the refused save sent no update.
        assertEquals("Jane", profile().billing?.first_name)
    }

    private fun profile() = runBlocking {
        api.getUserProfile(urls.api_ams_wc_get_user_profile!!.apiUrl!!, mapOf("Authorization" to authorization))
    }

    private fun openBilling(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(BillingDetailsFragment(), true)
        // Drains the main looper so the fragment transaction and its view setup finish before
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
