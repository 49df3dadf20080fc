/*
 * Tests ProductPagingSource, and RelatedProductPagingSource in one case, against a local store
 * server. Before each test, the default data and settings are fetched and saved into ApiData as
 * JSON, and a cart line for product 102 is added so the source can mark cart state.
 * ProductListScreen stands in for the list screen and records what each load reports. The cases
 * cover price and stock mapping, an empty search, default data without product settings, and an
 * offline load.
 */
package app.paging

import android.content.Context

import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider

import app.data.FilterPresenter
import app.data.ProductDetailsRepository
import app.exceptions.SessionException
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.listener.ListViewModel
import app.models.ListItem

import com.google.gson.Gson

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
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class ProductPagingSourceTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * Set in setup; one test replaces it with a copy that has no product settings before loading.
     */
    private lateinit var defaultData: DefaultData
    private val screen = ProductListScreen()

    /** The product list's side of the source: what each load hands it, and its context. */
    private inner class ProductListScreen : ListViewModel {
        var empty: Boolean? = null
        var shown: List<ListItem> = emptyList()
        override fun setEmptyState(isEmpty: Boolean) { empty = isEmpty }
        override fun setListItems(items: List<ListItem>) { shown = items }
        // The source receives the app context as the second element of this pair, with an empty
        // string as the first.
        override fun getContextPair(): Pair<Any, Any> = Pair("", context)
    }

    @Before
    fun saveStoreDataAndCart() {
        defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
        val settings = runBlocking { api.getSettings(defaultData.api_version_info?.api_ams_wc_get_all_settings?.apiUrl!!, emptyMap()) }
        // Both replies are stored as JSON strings, the form ApiData's save methods take.
        ApiData.saveDefaultData(context, Gson().toJson(defaultData))
        ApiData.saveSettingsData(context, Gson().toJson(settings))
        // Product 102 is the Zip Hoodie with quantity 2, which the first test expects to see
        // marked in the cart.
        ApiData.addCartProduct(context, CartProductItem(id = 102, name = "Zip Hoodie", quantity = "2"))
    }

    @After
    fun stop() = server.stop()

    /**
     * By default this refreshes the first page, 20 items, with an empty query map; the source's
     * last argument is false.
     */
    private fun load(query: HashMap<String, Any> = hashMapOf(), params: PagingSource.LoadParams<Int> = PagingSource.LoadParams.Refresh(1, 20, false)) =
        runBlocking {
            ProductPagingSource(FilterPresenter(api), defaultData.api_version_info?.api_ams_wc_get_products?.apiUrl!!, query, defaultData, screen, false)
                .load(params)
        }

    @Test
    fun productPageMapsPricesStockAndCartState() {
        val page = load() as PagingSource.LoadResult.Page

        val hoodie = page.data.first { it.title == "Zip Hoodie" }
        // The regular price of 45 and sale price of 39 come back with a dollar sign and two
        // decimals, and the discount shows as the text "13".
        assertEquals("\$45.00", hoodie.regularPrice)
        assertEquals("\$39.00", hoodie.salePrice)
        assertTrue(hoodie.showDiscountBadge)
        assertEquals("13", hoodie.discountPercentage)
        // Twelve units in stock give the label "12 in stock".
        assertEquals("12 in stock", hoodie.label)
        assertTrue(hoodie.inCart)
        assertEquals(2, hoodie.cartQuantity)
        val wallet = page.data.first { it.title == "Leather Wallet" }
        assertEquals("\$35.00", wallet.salePrice)
        // Zero stock gives the label "Out of stock", but the label is hidden.
        assertEquals(0, wallet.stockQuantity)
        assertEquals("Out of stock", wallet.label)
        assertEquals(false, wallet.labelVisible)
        assertFalse(wallet.inCart)
        // All 8 products fit in a page of 20, so nextKey is null.
        assertEquals(8, page.data.size)
        assertNull(page.nextKey)
        assertEquals(false, screen.empty)
        // The source also hands the same items to the screen.
        assertEquals(page.data, screen.shown)
    }

    @Test
    fun emptyResultEndsTheListWithTheEmptyState() {
        // A search with no matches returns an empty last page.
        val page = load(hashMapOf("search" to "no such thing")) as PagingSource.LoadResult.Page

        assertTrue(page.data.isEmpty())
        assertNull(page.nextKey)
        assertEquals(true, screen.empty)
    }

    @Test
    fun withoutProductSettingsTheProductAndRelatedListsStillLoad() {
        val json = Gson().toJsonTree(defaultData).asJsonObject
        // Removes product_settings from a JSON copy, so the rebuilt DefaultData has none.
        json.getAsJsonObject("theme").getAsJsonObject("app_settings").remove("product_settings")
        defaultData = Gson().fromJson(json, DefaultData::class.java)

        val products = load() as PagingSource.LoadResult.Page
        val related = runBlocking {
            // The category query is appended to the search URL; category 10 returns 3 related
            // products.
            RelatedProductPagingSource(ProductDetailsRepository(api), defaultData.api_version_info?.api_ams_wc_get_search_products?.apiUrl!! + "?category=10",
                hashMapOf(), defaultData, screen).load(PagingSource.LoadParams.Refresh(1, 20, false))
        } as PagingSource.LoadResult.Page

        assertEquals(8, products.data.size)
        assertEquals(3, related.data.size)
    }

    @Test
    fun offlineLoadIsASessionErrorWithTheEmptyState() {
        server.stop()

        // Offline, the first-page load fails as a SessionException and the screen is set to empty.
        val error = load() as PagingSource.LoadResult.Error

        assertTrue(error.throwable is SessionException)
        assertEquals(true, screen.empty)
    }
}
