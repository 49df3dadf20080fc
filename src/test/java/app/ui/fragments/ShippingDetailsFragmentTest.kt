/*
 * Checks that ShippingDetailsFragment saves a typed shipping address to the user's profile on a
 * local StoreServer, and that it refuses an incomplete one. Before each test, store data is saved,
 * jane logs in, the Authorization header is kept, and the profile and country list are saved. fill
 * types into the seven address fields by view id, and R.id.ams_button submits. profile() fetches
 * the profile from the server again, so assertions check what the store stored, not only what the
 * screen shows.
 */
package app.ui.fragments

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.countries.CountryDataItem
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class ShippingDetailsFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    private val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
    private val urls = defaultData.api_version_info!!
    /**
     * Set in signIn before profile() is first called. Calling profile() earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var authorization: String

    /** Jane is signed in, with her profile and the store's countries saved as the start and login leave them. */
    @Before
    fun signIn() {
        CartFragmentTest.saveStoreData(server, context)
        // Set after saveStoreData and before the login, so the screen's requests reach this test's
        // server.
        AppConfig.baseUrl = server.baseUrl()
        val login = runBlocking {
            api.postLogin(urls.api_ams_wc_login!!.apiUrl!!, emptyMap(),
                mapOf("username" to "jane@example.com", "password" to "Secret-123", "login_type" to "0"))
        }
        authorization = "${login.token_type} ${login.access_token}"
        ApiData.saveLoginData(context, Gson().toJson(login))
        // commit() writes at once, so the flag is stored before the screen opens.
        context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit()
        // profile() relies on authorization, assigned just above.
        ApiData.saveUserProfileData(context, Gson().toJson(profile()))
        val countries = runBlocking { api.getCountries(urls.api_ams_wc_get_countries!!.apiUrl!!, emptyMap()) }
        ApiData.saveAllCountries(context, countries)
        // The same countries serve as both the full list and the shipping list, copied into an
        // ArrayList.
        ApiData.saveShippingCountries(context, ArrayList<CountryDataItem>(countries))
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theTypedAddressIsSavedToTheProfile() {
        val activity = openShipping()
        // Country and state are typed as display names. The saved profile must still hold the
        // codes US and TX, so the screen maps names to codes from the saved country data.
        fill(activity, "Jane", "Doe", "United States (US)", "1 Elm Street", "Austin", "Texas", "73301")

        activity.findViewById<TextView>(R.id.ams_button).performClick()
        // The screen closes only after the update succeeds.
        waitUntil { activity.supportFragmentManager.fragments.none { it is ShippingDetailsFragment } }

        // Fetched from the server after the save, so these values reflect the stored profile.
        val shipping = profile().shipping!!
        assertEquals("1 Elm Street", shipping.address_1)
        assertEquals("Austin", shipping.city)
        assertEquals("US", shipping.country)
        assertEquals("TX", shipping.state)
        assertEquals("73301", shipping.postcode)
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast())
        // The locally saved profile is updated too, not just the server's copy.
        assertEquals("1 Elm Street", ApiData.getUserProfileData(context)?.shipping?.address_1)
    }

    @Test
    fun aMissingAddressIsRefusedAndNothingIsSent() {
        val activity = openShipping()
        fill(activity, "Jane", "Doe", "United States (US)", "", "Austin", "Texas", "73301")
        // A baseline count, so only requests made after the click are checked.
        val before = server.requests().size

        activity.findViewById<TextView>(R.id.ams_button).performClick()
        // Runs the validation on the main looper before errors are read.
        idle()

        assertEquals("Please enter the shipping address", activity.findViewById<TextInputLayout>(R.id.til_address).error.toString())
        assertTrue(activity.supportFragmentManager.fragments.any { it is ShippingDetailsFragment })
        // Validation must stop the update before any POST is sent.
        assertFalse(server.requests().drop(before).any { it.startsWith("POST") })
    }

    private fun fill(activity: HomeActivity, first: String, last: String, country: String, address: String, city: String, state: String, postcode: String) {
        activity.findViewById<EditText>(R.id.et_first_name).setText(first)
        activity.findViewById<EditText>(R.id.et_last_name).setText(last)
        // tv_country and tv_state are still EditText fields, so typed text works for them.
        activity.findViewById<EditText>(R.id.tv_country).setText(country)
        activity.findViewById<EditText>(R.id.et_address_one).setText(address)
        activity.findViewById<EditText>(R.id.et_city).setText(city)
        activity.findViewById<EditText>(R.id.tv_state).setText(state)
        activity.findViewById<EditText>(R.id.et_postal).setText(postcode)
    }

    private fun profile() = runBlocking {
        api.getUserProfile(urls.api_ams_wc_get_user_profile!!.apiUrl!!, mapOf("Authorization" to authorization))
    }

    private fun openShipping(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(ShippingDetailsFragment(), true)
        // Lets the fragment attach and inflate its views before fill looks them up by id.
        idle()
        return activity
    }
}
