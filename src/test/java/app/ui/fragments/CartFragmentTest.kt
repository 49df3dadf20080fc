/*
 * Tests CartFragment in HomeActivity against the server. It covers totals as quantities change and
 * lines are removed, coupon lookup, shipping methods for a saved address, and points redemption
 * for a signed-in customer versus a guest. Cart lines are written into ApiData before the fragment
 * opens, and the assertions read the cart back from there. The companion saveStoreData fetches
 * default data and settings and caches them as the app start leaves them. Other test classes call
 * it too, so its steps are shared setup.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.data.DefaultDataCall
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.userProfile.Shipping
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

import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class CartFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun saveStoreData() = saveStoreData(server, context)

    @After
    fun stop() = server.stop()

    @Test
    fun totalsFollowQuantityChangesAndRemovals() {
        ApiData.addCartProduct(context, line(103, "Canvas Cap", "$12.00", "2"))
        ApiData.addCartProduct(context, line(102, "Zip Hoodie", "$39.00", "1"))
        val cart = openCart()
        // Shown newest first: the hoodie, then the caps.
        assertEquals("Subtotal: $63.00", cart.binding.tvSubtotal.text.toString())

        // Row 1 is the caps, since the hoodie was added last; plus takes them to 3, so 3 × 12.00 +
        // 39.00 = 75.00.
        row(cart, 1).findViewById<View>(R.id.iv_plus).performClick()
        idle()
        assertEquals("3", ApiData.getCartProducts(context).first { it.id == 103 }.quantity)
        assertEquals("Total: $75.00", cart.binding.tvTotal.text.toString())

        // Deleting row 0, the hoodie, leaves only the caps: 3 × 12.00 = 36.00.
        row(cart, 0).findViewById<View>(R.id.iv_delete).performClick()
        idle()
        assertEquals(listOf(103), ApiData.getCartProducts(context).map { it.id })
        assertEquals("Subtotal: $36.00", cart.binding.tvSubtotal.text.toString())

        // Removing the last line empties the cart and swaps the items layout for the blank state.
        row(cart, 0).findViewById<View>(R.id.iv_delete).performClick()
        idle()
        assertTrue(ApiData.getCartProducts(context).isEmpty())
        assertEquals(View.VISIBLE, cart.binding.clCartBlankState.visibility)
        assertEquals(View.GONE, cart.binding.clCartWithItems.visibility)
    }

    @Test
    fun aKnownCouponIsAppliedAndAnUnknownOneRefused() {
        ApiData.addCartProduct(context, line(103, "Canvas Cap", "$12.00", "1"))
        val cart = openCart()

        cart.binding.couponInput.setText("save10")
        cart.binding.btnApplyCoupon.performClick()
        // The coupon is looked up on the server asynchronously; the wait ends once the adapter
        // holds it.
        waitUntil { cart.couponAdapter.coupons.isNotEmpty() }
        assertEquals("save10", cart.couponAdapter.coupons.single().code)
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/coupons/save10") })

        cart.binding.couponInput.setText("nosuchcode")
        cart.binding.btnApplyCoupon.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "This coupon code is not valid" }
        // The refused code leaves the adapter holding only save10.
        assertEquals(1, cart.couponAdapter.coupons.size)
    }

    @Test
    fun theShippingMethodsOfTheSavedAddressAreShown() {
        ApiData.addCartProduct(context, line(103, "Canvas Cap", "$12.00", "1"))
        // Only the country is set on the saved shipping address, and it must appear in the body of
        // the shipping-methods request.
        ApiData.saveLocalShippingData(context, Shipping(country = "US"))
        val cart = openCart()

        waitUntil { cart.binding.shippingMethodsView.childCount > 0 }
        val methods = cart.binding.shippingMethodsView.getChildAt(0) as RadioGroup
        assertEquals(listOf("Flat rate: $5.00", "Free shipping: $0.00"),
            (0 until methods.childCount).map { (methods.getChildAt(it) as RadioButton).text.toString() })
        // bodies() is read at the same index as the matching entry in requests(), so the two lists
        // are taken to line up request by request.
        assertTrue(server.bodies()[server.requests().indexOfFirst { it.startsWith("POST /api/wc/shipping-methods") }].contains("\"US\""))
    }

    @Test
    fun aLoggedInCustomerRedeemsPointsFromTheCartAndAGuestSeesNoEntry() {
        val urls = ApiData.getDefaultData(context).api_version_info!!
        // Product 101 is fetched from the product details endpoint and attached as the line's
        // originalProduct, replacing the bare Value with only an id that the line helper sets.
        val shirt = runBlocking { ListScreens.api(server).getValue(urls.api_ams_wc_get_product_details!!.apiUrl!! + "/101", emptyMap()) }
        ApiData.addCartProduct(context, line(101, "Classic T-Shirt", "$18.00", "2").copy(originalProduct = shirt))
        // As a guest, the cart hides the redeem entry and makes no request under /rewards/.
        val guestCart = openCart()
        assertEquals(View.GONE, guestCart.binding.tvRedeemRewards.visibility)
        assertTrue(server.requests().none { it.contains("/rewards/") })

        ListScreens.logIn(server, context, "jane@example.com", "Secret-123")
        val login = ApiData.getLoginData(context)!!
        ApiData.saveUserProfileData(context, Gson().toJson(runBlocking {
            ListScreens.api(server).getUserProfile(urls.api_ams_wc_get_user_profile!!.apiUrl!!,
                mapOf("Authorization" to "${login.token_type} ${login.access_token}"))
        }))
        // The flag is set after the profile is saved, and a second cart is then opened so it
        // starts in the signed-in state.
        context.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit()
        val cart = openCart()
        waitUntil { cart.binding.tvRedeemRewards.visibility == View.VISIBLE }
        cart.binding.tvRedeemRewards.performClick()
        lateinit var rewards: RewardsFragment
        waitUntil {
            // While polling, also keeps the found fragment in rewards; the wait ends once a single
            // RewardsFragment exists and its input is enabled.
            cart.parentFragmentManager.fragments.filterIsInstance<RewardsFragment>().singleOrNull()?.also { rewards = it }
                ?.binding?.etCoupon?.isEnabled == true
        }
        // Redeeming 0 points must give the generic error toast, and the 500-point retry must still
        // succeed afterwards.
        rewards.binding.etCoupon.setText("0")
        rewards.binding.btnRedeemRewards.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
        rewards.binding.etCoupon.setText("500")
        rewards.binding.btnRedeemRewards.performClick()

        // 500 points at 100 points per 1.00 off the 36.00 cart; the retry closes the rewards screen alone.
        waitUntil { cart.parentFragmentManager.fragments.none { it is RewardsFragment } }
        idle()
        // The cart must still be attached after the rewards screen closes, so its total can be
        // read.
        assertTrue(cart.isAdded)
        assertEquals("Total: $31.00", cart.binding.tvTotal.text.toString())
    }

    /**
     * Builds a cart line with no old price or image, and a Value holding only the id as
     * originalProduct.
     */
    private fun line(id: Int, name: String, price: String, quantity: String) =
        CartProductItem(id = id, name = name, price = price, oldPrice = "", quantity = quantity, imageUrl = "", originalProduct = Value(id = id))

    private fun openCart(): CartFragment {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val cart = CartFragment()
        scenario.onActivity { it.addFragment(cart, true) }
        idle()
        return cart
    }

    private fun row(cart: CartFragment, position: Int): View {
        idle()
        // idle first lets the adapter bind; !! fails the test if that position is not laid out.
        return cart.binding.rvCart.findViewHolderForAdapterPosition(position)!!.itemView
    }

    companion object {
        /** The default data and settings in ApiData, as the start leaves them. */
        fun saveStoreData(server: StoreServer, context: Context) {
            // Sets the base URL and default data in AppConfig as well as ApiData, so both copies
            // point at this server.
            AppConfig.baseUrl = server.baseUrl()
            val api = ServiceLocator.get(
                Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
            )
            // Default data goes through DefaultDataCall and SplashRepository, the path the app
            // start takes, and the settings URL comes from its result, so settings must be fetched
            // after it.
            val data = runBlocking { DefaultDataCall(SplashRepository(api), server.baseUrl() + "/api/wc/default").call() }
            ApiData.saveDefaultData(context, Gson().toJson(data))
            AppConfig.defaultData = data
            val settings = runBlocking { api.getSettings(data.api_version_info?.api_ams_wc_get_all_settings?.apiUrl!!, emptyMap()) }
            ApiData.saveSettingsData(context, Gson().toJson(settings))
        }
    }
}
