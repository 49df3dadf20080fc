/*
 * Checks redeeming loyalty points on RewardsFragment against a local StoreServer. Before each
 * test, jane is logged in directly through ApiService, and the login, profile and a cart item are
 * saved, so the screen has a balance of 1200 points and a cart total of 36.00. Tests build
 * HomeActivity with Robolectric.buildActivity and read views straight from it, polling with
 * ListScreens.waitUntil. A successful redemption shows up in CouponViewModel.couponCode and in the
 * request bodies the server logged.
 */
package app.ui.fragments

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CartProductItem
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
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

import viewmodel.CouponViewModel
import app.ui.fragments.ListScreens.waitUntil

@RunWith(RobolectricTestRunner::class)
class RewardsFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    private val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
    private val urls = defaultData.api_version_info!!

    /** Jane (1200 points) is signed in with two T-shirts (2 x 18.00) in her cart. */
    @Before
    fun signIn() {
        AppConfig.baseUrl = server.baseUrl()
        ListScreens.saveStoreData(server, context)
        // login_type "0" is sent with the credentials, as the shown login calls do.
        val login = runBlocking {
            api.postLogin(urls.api_ams_wc_login!!.apiUrl!!, emptyMap(),
                mapOf("username" to "jane@example.com", "password" to "Secret-123", "login_type" to "0"))
        }
        ApiData.saveLoginData(context, Gson().toJson(login))
        val profile = runBlocking {
            // The header is "<token_type> <access_token>" from the login reply.
            api.getUserProfile(urls.api_ams_wc_get_user_profile!!.apiUrl!!, mapOf("Authorization" to "${login.token_type} ${login.access_token}"))
        }
        ApiData.saveUserProfileData(context, Gson().toJson(profile))
        val product = runBlocking { api.getValue(urls.api_ams_wc_get_product_details!!.apiUrl!! + "/101", emptyMap()) }
        // Quantity and price are strings. 2 × 18.00 makes the 36.00 cart total the discount cap is
        // based on.
        ApiData.addCartProduct(context, CartProductItem(id = 101, name = "Classic T-Shirt", quantity = "2", price = "18.00", originalProduct = product))
    }

    @After
    fun stop() = server.stop()

    @Test
    fun redeemedPointsGiveTheStoresDiscount() {
        val activity = openRewards()
        // The balance comes from the saved profile.
        assertEquals("1200 pts", activity.findViewById<TextView>(R.id.tv_reward_points).text.toString())
        assertEquals("Minimum points to redeem: 1", activity.findViewById<TextView>(R.id.tv_minimum_points).text.toString())

        activity.findViewById<EditText>(R.id.et_coupon).setText("500")
        activity.findViewById<TextView>(R.id.btn_redeem_rewards).performClick()
        // Scoped to the activity, so this is the same view model instance the fragment writes to.
        val coupon = ViewModelProvider(activity)[CouponViewModel::class.java].couponCode
        waitUntil { coupon.value != null }

        // 500 points at 100 points per 1.00, within the 50 % cap of the 36.00 cart.
        assertEquals("5.0", coupon.value)
        // The points typed are sent as coupon_code, with the cart's product id as a string.
        assertTrue(server.bodies().any { it.contains("\"coupon_code\":\"500\"") && it.contains("\"product_id\":\"101\"") })
        // A successful redemption closes the rewards screen.
        waitUntil { activity.supportFragmentManager.fragments.none { it is RewardsFragment } }
    }

    @Test
    fun moreThanTheBalanceIsRefused() {
        val activity = openRewards()

        activity.findViewById<EditText>(R.id.et_coupon).setText("5000")
        activity.findViewById<TextView>(R.id.btn_redeem_rewards).performClick()
        // A refusal is reported only by a toast, so the test waits for one to appear.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        // No coupon value means no discount was applied for 5000 points against a balance of 1200.
        assertNull(ViewModelProvider(activity)[CouponViewModel::class.java].couponCode.value)
        // The screen stays open after a refusal.
        assertFalse(activity.supportFragmentManager.fragments.none { it is RewardsFragment })
    }

    private fun openRewards(): HomeActivity {
        // setup() takes the activity through to resumed, so fragments can be added at once.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(RewardsFragment(), true)
        // The rewards settings arrive: the points field opens (partial redemption is on).
        waitUntil { activity.findViewById<EditText>(R.id.et_coupon)?.isEnabled == true }
        return activity
    }
}
