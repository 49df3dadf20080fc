/*
 * Tests the product page under Robolectric against a local StoreServer. saveStoreData loads the
 * default data through DefaultDataCall and SplashRepository, then stores it in both ApiData and
 * AppConfig. It also fetches the settings from the URL the default data names and empties the cart
 * and the last viewed product, so each test starts with neither. Each test opens
 * ProductDetailFragment on HomeActivity by product id and then waits on its binding, since the
 * product, reviews and variations load asynchronously. The variation picker is answered through
 * the activity's shared view models.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.data.DefaultDataCall
import app.data.SplashRepository
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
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

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

import viewmodel.CountryPickerViewModel
import viewmodel.ProductDetailViewModel
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class ProductDetailFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * One Retrofit client pointed at this test's server, used both by the setup and by the first
     * test to fetch the product.
     */
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )

    @Before
    fun saveStoreData() {
        AppConfig.baseUrl = server.baseUrl()
        val data = runBlocking { DefaultDataCall(SplashRepository(api), server.baseUrl() + "/api/wc/default").call() }
        ApiData.saveDefaultData(context, Gson().toJson(data))
        AppConfig.defaultData = data
        val settings = runBlocking { api.getSettings(data.api_version_info?.api_ams_wc_get_all_settings?.apiUrl!!, emptyMap()) }
        ApiData.saveSettingsData(context, Gson().toJson(settings))
        ApiData.clearCartProducts(context)
        ApiData.instance.lastViewedProduct = null
    }

    @After
    fun stop() = server.stop()

    @Test
    fun showsTheStandInProductAndAddsTheChosenVariationToTheCart() {
        // Opened as the lists open it: the product recorded as viewed, then its id.
        val url = ApiData.getDefaultData(context).api_version_info?.api_ams_wc_get_product_details?.apiUrl!!
        val tee = runBlocking { api.getValue("$url/101", emptyMap()) }
        ApiData.addRecentlyViewedProduct(context, tee, "")
        val (activity, screen) = open(101)
        val b = screen.binding

        waitUntil { b.tvProductTitle.text.toString() == "Classic T-Shirt" }
        assertEquals("TS-CL", b.tvSkuValue.text.toString())
        waitUntil { b.tvTotalRating.text.toString() == "4.0" }
        // Reviews are compared by their reviewer names, in list order.
        waitUntil { rows(b.rvReviews).map { it.findViewById<TextView>(app.h.k.l.z.android.R.id.tv_name).text.toString() } == listOf("Kim", "Sam", "Alex") }
        waitUntil { b.tvRewards.text.toString().contains("earn 18 Points!") }

        // The variations: Size preset by the product's default attributes, Color still to choose.
        waitUntil { rows(b.rvVariations).size == 2 }
        assertEquals(listOf("Color" to "Choose an option", "Size" to "M"), rows(b.rvVariations).map {
            it.findViewById<TextView>(app.h.k.l.z.android.R.id.tv_variation_name).text.toString() to
                it.findViewById<TextView>(app.h.k.l.z.android.R.id.tv_variation_value).text.toString()
        })

        // Tapping Color opens the picker with Color's options; the picker answers "Blue".
        rows(b.rvVariations)[0].performClick()
        idle()
        // The click on the first row, Color, put Color's options and its current value into the
        // activity's ProductDetailViewModel.images.
        val shared = ViewModelProvider(activity)[ProductDetailViewModel::class.java]
        assertEquals(listOf("Red", "Blue") to "Choose an option", shared.images.value)
        // Setting selectedCountry is how the picker reports the choice back. idle() lets the
        // fragment observe it and resolve Blue together with the preset M.
        ViewModelProvider(activity)[CountryPickerViewModel::class.java].selectedCountry.value = "Blue"
        idle()

        // Blue/M is variation 1012, on sale at $15.00.
        assertEquals("$15.00", b.tvNewPrice.text.toString())
        assertEquals("Add to cart", b.btnAddCart.text.toString())
        // One tap on plus takes the quantity from 1 to 2.
        b.ivAddQuantity.performClick()
        assertEquals("2", b.tvProductQuantity.text.toString())
        b.btnAddCart.performClick()
        idle()

        val line = ApiData.getCartProducts(context).single()
        assertEquals(1012, line.id)
        // The line is keyed by the variation rather than by product 101, with the variation id
        // also kept as a string.
        assertEquals("1012", line.variationId)
        assertEquals("2", line.quantity)
        assertEquals("Classic T-Shirt", line.name)
        // Attributes are stored as name:value text, here Color:Blue.
        assertTrue(line.attributes.contains("Color:Blue"))
        // The store does not redirect to the cart: the "view cart" sheet shows.
        assertEquals(View.VISIBLE, b.bottomView.root.visibility)
        assertEquals("VIEW CART", b.bottomView.btnContinue.text.toString())
    }

    @Test
    fun anOutOfStockProductCannotBeAdded() {
        val (_, screen) = open(104)
        val b = screen.binding

        waitUntil { b.tvProductTitle.text.toString() == "Leather Wallet" }
        // The add button shows Out of stock and the cart count is hidden. A click must neither add
        // a line nor show the view cart sheet.
        assertEquals("Out of stock", b.btnAddCart.text.toString())
        assertEquals(View.GONE, b.llCartCount.visibility)
        b.btnAddCart.performClick()
        idle()
        assertTrue(ApiData.getCartProducts(context).isEmpty())
        assertEquals(View.GONE, b.bottomView.root.visibility)
    }

    @Test
    fun quantityPlusStopsWhereTheCartAndTheChoiceReachTheManagedStock() {
        // Linen Cushion: stock managed, 8 left, 6 already in the cart.
        ApiData.addCartProduct(context, CartProductItem(id = 106, name = "Linen Cushion", price = "$24.00", oldPrice = "",
            quantity = "6", imageUrl = "", originalProduct = Value(id = 106)))
        val (_, screen) = open(106)
        val b = screen.binding

        waitUntil { b.tvProductTitle.text.toString() == "Linen Cushion" }
        // From 1, the first tap reaches 2 and the second is refused: 8 in stock less 6 in the cart
        // leaves room for only 2.
        b.ivAddQuantity.performClick()
        b.ivAddQuantity.performClick()
        assertEquals("2", b.tvProductQuantity.text.toString())
    }

    private fun open(productId: Int): Pair<HomeActivity, ProductDetailFragment> {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val fragment = ProductDetailFragment().apply { arguments = Bundle().apply { putInt("product_id", productId) } }
        var host: HomeActivity? = null
        // onActivity runs the block before returning, so host is set afterwards and host!! does
        // not throw.
        scenario.onActivity {
            host = it
            it.addFragment(fragment, true)
        }
        // idle() lets the added fragment create its view, so its binding can be used at once.
        idle()
        return host!! to fragment
    }

    private fun rows(list: RecyclerView): List<View> {
        idle()
        // Returns the rows currently laid out as children of the RecyclerView, after idle() so
        // that pending adapter updates are bound.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
