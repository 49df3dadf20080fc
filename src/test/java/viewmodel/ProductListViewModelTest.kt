/*
 * Tests ProductListViewModel, built with a FilterPresenter: the filter list for a category and the
 * paged product flow. The paged test first saves the store settings through ApiData, then sets
 * default data, a listener, the query and the filters. Only after that does it read the flow
 * through store.shown. The listener also receives every loaded page.
 */
package viewmodel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.api.Result
import app.data.FilterPresenter
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.listener.ListViewModel
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductListViewModelTest {
    private val store = Store()
    private val viewModel = store.viewModel<ProductListViewModel>(FilterPresenter(store.api))
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stop() = store.server.stop()

    @Test
    fun filtersOfACategoryOfferOnlyTheTermsItsProductsCarry() {
        val url = store.endpoints.api_ams_wc_get_product_attributes_and_terms?.apiUrl + "?category=11"
        runBlocking { GetFilterListBlock(viewModel, url)() }

        val filters = (viewModel.filterListResult.value as Result.Success).value
        // Only the colors and sizes carried by category 11's products appear, in the order the
        // store lists them.
        assertEquals(listOf("Color" to listOf("Red", "Blue", "Black"), "Size" to listOf("M", "L")),
            filters.map { f -> f.label to f.values.map { it.label } })
    }

    @Test
    fun thePagedFlowListsTheProductsOfTheQueryAndFilters() {
        // The start saves the store settings; the paging source reads them.
        ApiData.saveSettingsData(context, Gson().toJson(runBlocking { store.api.getSettings(store.endpoints.api_ams_wc_get_all_settings?.apiUrl!!, emptyMap()) }))
        val loaded = ArrayList<Value>()
        viewModel.defaultData = store.defaultData
        viewModel.listener = object : ListViewModel {
            // Each page handed to setProducts is appended, and a null page counts as empty.
            override fun setProducts(products: List<Value>?) { loaded.addAll(products.orEmpty()) }
            // Only the second element of the pair holds a context, the application context.
            override fun getContextPair(): Pair<Any, Any> = Pair("", context)
        }
        viewModel.query = store.endpoints.api_ams_wc_get_products?.apiUrl!!
        viewModel.filters = hashMapOf("category" to "11", "orderby" to "price", "order" to "asc")

        // Sorted by price ascending in category 11, the shown titles are the T-shirt and then the
        // tee. The listener got ids 101 and 107 in the same order.
        assertEquals(listOf("Classic T-Shirt", "Graphic Tee"), store.shown(viewModel, viewModel.pagingFlow).map { it.title })
        assertEquals(listOf(101, 107), loaded.map { it.id })
    }
}
