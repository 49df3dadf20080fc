/*
 * Drives the orders screen against a local StoreServer under Robolectric: each test saves the
 * store's data, logs a customer in, attaches MyOrdersFragment and waits for either the list or the
 * empty state before asserting. JUnit builds a new instance for every test, so each test starts
 * its own server from the field initializer and stops it in stop(). The ListScreens helpers do the
 * saving, login, waiting and text reading, and open() is the shared way in through HomeActivity.
 */
package app.ui.fragments

import android.content.Context
import android.view.View

import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.h.k.l.z.android.ui.activities.MainActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class MyOrdersFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so HomeActivity is built only when a test first calls open(), after saveStoreData and
     * the login. The MainActivity test never builds it.
     */
    private val activity by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    @Before
    fun saveStoreData() {
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theUsersOrdersAreListedAndAnOrderOpens() {
        ListScreens.logIn(server, context, "jane@example.com", "Secret-123")
        val orders = open()
        ListScreens.waitUntil { ListScreens.texts(orders.binding.rvMyOrders).isNotEmpty() }

        assertEquals(listOf("Order #4001: completed, total $29.00"), ListScreens.texts(orders.binding.rvMyOrders))
        assertEquals(View.GONE, orders.binding.rlNoOrders.visibility)
        assertEquals(View.GONE, orders.binding.progressBar.visibility)
        // The row must come with a GET on the orders endpoint that the server recorded.
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/orders") })

        orders.binding.rvMyOrders.getChildAt(0).performClick()
        ListScreens.idle()
        // The tapped order opens as the newest fragment, carrying the pay page of order 4001 and
        // the from_my_order flag.
        val status = activity.supportFragmentManager.fragments.last() as OrderStatusFragment
        assertEquals(server.baseUrl() + "/checkout/order-pay/4001", status.requireArguments().getString("payment_url"))
        assertTrue(status.requireArguments().getBoolean("from_my_order"))
    }

    @Test
    fun noOrdersShowsTheEmptyState() {
        ListScreens.logIn(server, context, "tom@example.com", "Tom-pass-42")
        val orders = open()
        ListScreens.waitUntil { orders.binding.rlNoOrders.visibility == View.VISIBLE }

        assertEquals(View.GONE, orders.binding.progressBar.visibility)
        assertTrue(ListScreens.texts(orders.binding.rvMyOrders).isEmpty())
        assertTrue(ListScreens.texts(orders.binding.rlNoOrders).contains("You have no orders yet."))
    }

    @Test
    fun anotherHostWithItemsInTheCartShowsTheOrders() {
        ListScreens.logIn(server, context, "jane@example.com", "Secret-123")
        ApiData.addCartProduct(context, CartProductItem(id = 11, name = "Zip Hoodie", quantity = "1", price = "39", imageUrl = ""))
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val orders = MyOrdersFragment()
        // commitNow attaches the fragment synchronously, so its binding exists before the wait.
        // The title bar must read Cart 1 for the single line added above.
        host.supportFragmentManager.beginTransaction().replace(R.id.container, orders).commitNow()

        ListScreens.waitUntil { ListScreens.texts(orders.binding.rvMyOrders).isNotEmpty() }
        assertTrue(ListScreens.texts(orders.binding.amsTitleBar).contains("Cart 1"))
    }

    private fun open(): MyOrdersFragment {
        val fragment = MyOrdersFragment()
        activity.addFragment(fragment, true)
        ListScreens.idle()
        return fragment
    }
}
