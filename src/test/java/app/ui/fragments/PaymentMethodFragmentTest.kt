/*
 * Runs a guest checkout through PaymentMethodFragment against a local StoreServer. Before each
 * test, the default data, a billing address and the flat rate shipping method are saved as the
 * cart would leave them, and each test then adds its own cart lines. chooseGateway taps a
 * gateway's radio button and Continue, then waits for OrderStatusFragment to fill its status line.
 * finishPayment carries on from there by fetching the payment page the web view loaded and
 * following one of its links. Both are public in the companion object and take the HomeActivity to
 * work on.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.shipping.ShippingMethodResponse
import app.h.k.l.z.android.network.models.userProfile.Billing
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.gson.Gson
import com.google.gson.JsonParser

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

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

import viewmodel.CouponViewModel

import java.util.Locale
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle
import app.ui.fragments.ListScreens.views

import okhttp3.OkHttpClient
import okhttp3.Request

@RunWith(RobolectricTestRunner::class)
class PaymentMethodFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Saved as JSON in checkout() and added into cartTotal, so both read the same 5.00 cost.
     */
    private val flatRate = ShippingMethodResponse(id = "1", title = "Flat rate", method_id = "flat_rate", cost = "5.00")

    /** A guest's checkout as the cart leaves it: default data, billing, the chosen shipping method. */
    @Before
    fun checkout() {
        AppConfig.baseUrl = server.baseUrl()
        val api = ServiceLocator.get(
            Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
        )
        val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
        ListScreens.saveStoreData(server, context)
        ApiData.saveLocalBillingData(context, Billing(first_name = "Sam", last_name = "Guest", email = "sam@example.com",
            address_1 = "1 Elm Street", city = "Austin", state = "TX", postcode = "73301", country = "US"))
        // commit() writes synchronously, so the shipping method is stored before any test builds
        // its activity.
        context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putString("shipping_method_response", Gson().toJson(flatRate)).commit()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun choosingAGatewayPlacesTheCartAsAnOrderForItsTotal() {
        ApiData.addCartProduct(context, CartProductItem(id = 102, name = "Zip Hoodie", quantity = "2", price = "39.00", originalProduct = Value(id = 102)))
        ApiData.addCartProduct(context, CartProductItem(id = 105, name = "Ceramic Mug", quantity = "1", price = "7.50", originalProduct = Value(id = 105)))
        val cart = ApiData.getCartProducts(context)
        // 5.00 redeemed as reward points in the cart.
        val cartTotal = cart.sumOf { it.price.toDouble() * it.quantity.toInt() } + flatRate.cost.toDouble() - 5
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The couponCode value 5.0 matches the 5 subtracted from cartTotal: 2 × 39.00 + 7.50 +
        // 5.00 − 5 gives 85.50.
        ViewModelProvider(activity)[CouponViewModel::class.java].couponCode.value = "5.0"
        activity.addFragment(PaymentMethodFragment(), true)

        val orderStatus = chooseGateway(activity, "Direct bank transfer")

        // Reads bodies() at the position of the first order POST in requests(), treating the two
        // lists as parallel, one body per request.
        val posted = JsonParser.parseString(server.bodies()[server.requests().indexOfFirst { it.startsWith("POST /api/wc/orders") }]).asJsonObject
        val lines = posted.getAsJsonArray("line_items").map { it.asJsonObject.get("product_id").asInt to it.asJsonObject.get("quantity").asString }
        // Each line item must carry its cart line's product id and its quantity as a string, in
        // cart order.
        assertEquals(cart.map { it.id to it.quantity }, lines)
        assertEquals("bacs", posted.get("payment_method").asString)
        val id = Regex("#(\\d+)").find(orderStatus.text)!!.groupValues[1]
        // The id is read from the status text itself, then the whole line is compared. Locale.ROOT
        // keeps the decimal point independent of the machine's locale, giving total $85.50 here.
        assertEquals("Order #$id: pending, total $" + String.format(Locale.ROOT, "%.2f", cartTotal), orderStatus.text.toString())
        val webView = (orderStatus.parent as View).findViewById<WebView>(R.id.web_view)
        // Robolectric's shadow records the last URL loaded into the web view, which must be the
        // pay page of that same order id.
        assertEquals(server.baseUrl() + "/checkout/order-pay/" + id, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun anOutOfStockLineShowsTheStoresMessageAndNoPaymentPage() {
        ApiData.addCartProduct(context, CartProductItem(id = 104, name = "Leather Wallet", quantity = "1", price = "35.00", originalProduct = Value(id = 104)))

        val orderStatus = chooseGateway("Direct bank transfer")

        assertEquals("Leather Wallet is out of stock.", orderStatus.text.toString())
        // No URL was ever loaded into the web view, so the shadow's lastLoadedUrl stays null.
        assertNull(shadowOf((orderStatus.parent as View).findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun aCancelledPaymentShowsTheFailureAndKeepsTheCart() {
        ApiData.addCartProduct(context, CartProductItem(id = 105, name = "Ceramic Mug", quantity = "1", price = "7.50", originalProduct = Value(id = 105)))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(PaymentMethodFragment(), true)
        chooseGateway(activity, "Direct bank transfer")

        // Cancel is followed on the pay page. The failure screen must show, the single cart line
        // must remain, and the server must have seen a cancel_order=true request.
        val outcome = finishPayment(activity, "Cancel")

        assertEquals("Failed", outcome.binding.tvTransactionLabel.text.toString())
        assertEquals(1, ApiData.getCartProducts(context).size)
        assertTrue(server.requests().any { it.contains("cancel_order=true") })
    }

    /** Opens the payment methods, picks the gateway, continues; the order status line once it shows. */
    private fun chooseGateway(title: String): TextView {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(PaymentMethodFragment(), true)
        return chooseGateway(activity, title)
    }

    companion object {
        /** On the open payment methods: picks the gateway, continues; the order status line once it shows. */
        fun chooseGateway(activity: HomeActivity, title: String): TextView {
            // idle() first lets the fragment transaction run so that requireView() finds the view;
            // single() fails unless exactly one PaymentMethodFragment is present.
            idle()
            val root = activity.supportFragmentManager.fragments.filterIsInstance<PaymentMethodFragment>().single().requireView()
            // The gateways arrive asynchronously, so the wait is for a radio button labelled with
            // title before it is clicked.
            waitUntil { views(root).any { it is RadioButton && it.text == title } }
            views(root).filterIsInstance<RadioButton>().first { it.text == title }.performClick()
            // Only a Continue button that is shown is tapped.
            views(root).filterIsInstance<Button>().first { it.text == "Continue" && it.isShown }.performClick()
            lateinit var status: TextView
            // The predicate stores the status TextView as a side effect and is true only once its
            // text is non-empty, so status is set whenever the wait returns.
            waitUntil {
                val screen = activity.supportFragmentManager.fragments.filterIsInstance<OrderStatusFragment>().firstOrNull()
                screen?.view?.findViewById<TextView>(R.id.tv_order_status)?.also { status = it }?.text?.isNotEmpty() == true
            }
            return status
        }

        /**
         * On the order's payment page: follows its link [link] ("Pay" or "Cancel") on the store and
         * hands the address it reaches to the page's web view client, as the web view would; the
         * transaction status screen that opens.
         */
        fun finishPayment(activity: HomeActivity, link: String): TransactionStatusFragment {
            val webView = activity.supportFragmentManager.fragments.filterIsInstance<OrderStatusFragment>().single().binding.webView
            // Fetches the page at the web view's last loaded URL with a real HTTP call to the
            // server.
            val page = OkHttpClient().newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().use { it.body!!.string() }
            // Takes the href of the anchor whose text is exactly link: for href="X">Cancel< it
            // yields X, and !! fails the test if no such link exists.
            val target = Regex("href=\"([^\"]+)\">$link<").find(page)!!.groupValues[1]
            // The target is requested so the server records it, then the response is closed
            // unread.
            OkHttpClient().newCall(Request.Builder().url(target).build()).execute().close()
            // onPageStarted then gets the target, so the fragment's web view client reacts as it
            // would to a real navigation.
            webView.webViewClient.onPageStarted(webView, target, null)
            idle()
            return activity.supportFragmentManager.fragments.filterIsInstance<TransactionStatusFragment>().single()
        }
    }
}
