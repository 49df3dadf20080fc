/*
 * Checks the screen shown after a payment, for both success and failure, inside HomeActivity.
 * Before each test the store's data is saved from a local StoreServer and one product line is put
 * in the cart, so the tests can see whether the screen empties the cart or keeps it. open adds
 * TransactionStatusFragment with the is_success argument and drains the main looper, so views and
 * cart changes are settled before the asserts run. Button presses are checked through the intent
 * each one starts.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.ui.activities.HomeActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import store.StoreServer

import viewmodel.CouponViewModel

@RunWith(RobolectricTestRunner::class)
class TransactionStatusFragmentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = StoreServer.start()

    @After
    fun stop() = server.stop()

    @Before
    fun fillCart() {
        ListScreens.saveStoreData(server, context)
        // A single cart line: success must remove it, and failure must leave exactly one.
        ApiData.addCartProduct(context, CartProductItem(id = 102, name = "Zip Hoodie", quantity = "2", price = "39.00", originalProduct = Value(id = 102)))
    }

    @Test
    fun successClearsTheCartAndCompletesTheCouponAndOffersTheOrders() {
        val activity = open(success = true)

        assertEquals("Thank you", activity.findViewById<TextView>(R.id.tv_transaction_label).text.toString())
        assertTrue(ApiData.getCartProducts(context).isEmpty())
        // The view model is looked up with the activity as owner, so a true isCompleted shows the
        // coupon was marked done on the activity-scoped instance.
        assertEquals(true, ViewModelProvider(activity)[CouponViewModel::class.java].isCompleted.value)

        activity.findViewById<TextView>(R.id.btn_action).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component?.className)
        assertEquals("Orders", started.getStringExtra("screen"))
        // Robolectric does not run a started intent, so HomeActivity is built from it here. This
        // checks that the Orders extra really opens MyOrdersFragment.
        val orders = Robolectric.buildActivity(HomeActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(orders.supportFragmentManager.fragments.last() is MyOrdersFragment)
    }

    @Test
    fun failureShowsTheFailedPaymentAndKeepsTheCart() {
        val activity = open(success = false)

        assertEquals("Failed", activity.findViewById<TextView>(R.id.tv_transaction_label).text.toString())
        assertEquals("Your payment has failed. Please try again.", activity.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals(1, ApiData.getCartProducts(context).size)

        activity.findViewById<TextView>(R.id.tv_home).performClick()
        assertEquals("Dashboard", shadowOf(activity).nextStartedActivity.getStringExtra("screen"))
    }

    private fun open(success: Boolean): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.addFragment(TransactionStatusFragment().apply { arguments = Bundle().apply { putBoolean("is_success", success) } }, true)
        // Drains the fragment transaction and any posted work, so the views are bound before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
