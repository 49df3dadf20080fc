/*
 * Drives AdditionalFieldsFragment inside HomeActivity end to end against the server. The setup
 * caches store data, Jane's login and profile, a two-cap cart, billing and the store's checkout
 * fields in ApiData, then the tests fill the additional fields and press the button. The first
 * test pays by bank transfer through PaymentMethodFragmentTest.chooseGateway, and the second
 * expects an order status screen instead. Both then read Jane's orders straight from the server
 * with her token to check what was placed. Setup order matters: default data must be saved before
 * its URLs are read, and login must come before the profile call that needs its Authorization
 * header.
 */
package app.ui.fragments

import android.content.Context
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

import viewmodel.CouponViewModel
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class AdditionalFieldsFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * Set in the setup from the login response as "token_type access_token" and reused as the
     * Authorization header by janesOrders.
     */
    private lateinit var authorization: String

    /** Jane, signed in, past the checkout form: her cart, the checkout's billing and the store's fields cached. */
    @Before
    fun pastTheCheckoutForm() {
        CartFragmentTest.saveStoreData(server, context)
        val urls = ApiData.getDefaultData(context).api_version_info!!
        val login = runBlocking {
            api.postLogin(urls.api_ams_wc_login!!.apiUrl!!, emptyMap(),
                mapOf("username" to "jane@example.com", "password" to "Secret-123", "login_type" to "0"))
        }
        authorization = "${login.token_type} ${login.access_token}"
        ApiData.saveLoginData(context, Gson().toJson(login))
        // The flag is written with commit, which writes synchronously, so it is stored before any
        // activity launches.
        context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit()
        ApiData.saveUserProfileData(context, Gson().toJson(runBlocking {
            api.getUserProfile(urls.api_ams_wc_get_user_profile!!.apiUrl!!, mapOf("Authorization" to authorization))
        }))
        // Two caps at 12.00 give the 24.00 that the first test sets as the subtotal and expects as
        // the order total.
        ApiData.addCartProduct(context, CartProductItem(id = 103, name = "Canvas Cap", price = "$12.00", oldPrice = "",
            quantity = "2", imageUrl = "", originalProduct = Value(id = 103)))
        ApiData.saveLocalBillingData(context, Billing(first_name = "Jane", last_name = "Doe", email = "jane@example.com",
            address_1 = "1 Elm Street", city = "Austin", state = "TX", postcode = "73301", country = "US"))
        ApiData.saveCheckoutFieldData(context, runBlocking { api.getCheckoutFields(urls.api_ams_wc_get_checkout_fields!!.apiUrl!!, emptyMap()) })
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theAdditionalFieldsReachTheOrderPlacedOnTheStore() {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val step = AdditionalFieldsFragment()
        scenario.onActivity {
            // The subtotal is set on the activity's CouponViewModel before the fragment is added;
            // the second test skips this, and its order is the free one.
            ViewModelProvider(it)[CouponViewModel::class.java].subtotal.value = 24f
            it.addFragment(step, true)
        }
        idle()

        // The store's two additional fields: the order notes area and the delivery time choice.
        val fields = step.binding.llContainer
        // The container holds one child view per additional field, in the store's order.
        assertEquals(2, fields.childCount)
        assertEquals("Order notes", fields.getChildAt(0).findViewById<TextView>(R.id.tv_label).text.toString())
        fields.getChildAt(0).findViewById<EditText>(R.id.et_value).setText("Leave at the door")
        val delivery = fields.getChildAt(1).findViewById<AutoCompleteTextView>(R.id.tv_value)
        assertEquals("Delivery time", delivery.hint.toString())
        delivery.showDropDown()
        idle()
        // Index 2 selects the third option; performCompletion commits it into the text, which the
        // next line checks.
        delivery.listSelection = 2
        delivery.performCompletion()
        assertEquals("Evening", delivery.text.toString())

        step.binding.amsButton.performClick()
        // The button moves to PaymentMethodFragment asynchronously, so the test polls the fragment
        // manager before choosing a gateway.
        waitUntil { step.parentFragmentManager.fragments.any { it is PaymentMethodFragment } }
        val status = PaymentMethodFragmentTest.chooseGateway(step.requireActivity() as HomeActivity, "Direct bank transfer")

        // janesOrders lists newest first, so first() is the order just placed.
        val order = janesOrders().first()
        assertEquals("Leave at the door", order.get("customer_note").asString)
        // single() also asserts that the delivery time is the order's only meta entry.
        val meta = order.getAsJsonArray("meta_data").single().asJsonObject
        assertEquals("delivery_time" to "Evening", meta.get("key").asString to meta.get("value").asString)
        assertEquals("Austin", order.getAsJsonObject("billing").get("city").asString)
        // The status text carries the id read from the store, so it matches only if the screen
        // shows that same order.
        assertEquals("Order #${order.get("id").asInt}: pending, total $24.00", status.text.toString())
    }

    @Test
    fun aFreeOrderGoesToTheOrderStatusScreenWhichPlacesItOnce() {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val step = AdditionalFieldsFragment()
        scenario.onActivity { it.addFragment(step, true) }
        idle()

        step.binding.llContainer.getChildAt(0).findViewById<EditText>(R.id.et_value).setText("Gift wrap, please")
        step.binding.amsButton.performClick()
        waitUntil { step.parentFragmentManager.fragments.any { it is OrderStatusFragment } }
        val status = step.parentFragmentManager.fragments.filterIsInstance<OrderStatusFragment>().single()
        // With no subtotal set, OrderStatusFragment is opened with order_status "processing" in
        // its arguments and no payment step.
        assertEquals("processing", status.requireArguments().getString("order_status"))
        waitUntil { status.binding.tvOrderStatus.text.isNotEmpty() }

        // Exactly one POST to the orders endpoint shows the order was created once, not again when
        // the status screen appeared.
        assertEquals(1, server.requests().count { it.startsWith("POST /api/wc/orders") })
        assertEquals("Gift wrap, please", janesOrders().first().get("customer_note").asString)
    }

    /** Jane's orders as the store keeps them, newest first. */
    private fun janesOrders(): List<JsonObject> {
        // Calls the orders URL from the cached default data with a plain OkHttpClient, outside the
        // app's api, so the result is what the store holds; use closes the response once the body
        // is read.
        val url = ApiData.getDefaultData(context).api_version_info!!.api_ams_wc_get_orders!!.apiUrl!!
        val body = OkHttpClient().newCall(Request.Builder().url(url).header("Authorization", authorization).build())
            .execute().use { it.body!!.string() }
        // The body must be a JSON array of objects, or parsing throws.
        return JsonParser.parseString(body).asJsonArray.map { it.asJsonObject }
    }
}
