/*
 * Runs the product list screen inside HomeActivity under Robolectric against a local StoreServer,
 * and checks its default order, sorting, filtering, add-to-cart and empty state. Before each test,
 * store data is saved and its api_version_info URLs are kept in urls. open() builds the fragment's
 * arguments from those URLs plus a query string. Compose semantics give the product rows, while
 * the sort and filter sheets are classic views reached as the last fragment in
 * supportFragmentManager. Each click on Sort or Filter must be followed by ListScreens.idle before
 * that cast, or the sheet is not attached yet and the cast fails.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.ApiVersionInfo
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.gson.Gson

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class ProductListFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var urls: ApiVersionInfo
    private lateinit var activity: HomeActivity

    /**
     * The known catalogue names. shownProducts keeps only text found here, so buttons, titles and
     * prices are ignored, and a product missing from this list never counts as shown.
     */
    private val names = listOf("Classic T-Shirt", "Zip Hoodie", "Canvas Cap", "Leather Wallet", "Ceramic Mug",
        "Linen Cushion", "Graphic Tee", "Desk Lamp")

    @Before
    fun saveStoreData() {
        // The `!!` fails setup at once if the saved default data has no api_version_info, before
        // any test touches urls.
        urls = ListScreens.saveStoreData(server, context).api_version_info!!
    }

    @After
    fun stop() = server.stop()

    @Test
    fun productsAreSortedAndFiltered() {
        open("category=10&category_title=Clothing")
        // Category 10 holds three clothing products. Waiting for that count keeps the order
        // assertion from reading a half-loaded list.
        compose.waitUntil(10_000) { shownProducts().size == 3 }
        // The store's default order (latest first), as the category screen passes it.
        assertEquals(listOf("Graphic Tee", "Zip Hoodie", "Classic T-Shirt"), shownProducts())

        compose.onNodeWithText("Sort").performClick()
        // Lets the sort dialog attach, so the fragment manager's last entry is the sheet. Without
        // it the cast throws ClassCastException.
        ListScreens.idle()
        val sheet = activity.supportFragmentManager.fragments.last() as FilterSortDialog
        ListScreens.views(sheet.requireView()).filterIsInstance<RadioButton>()
            .first { it.text.toString() == "Sort by price: low to high" }.performClick()
        compose.waitUntil(10_000) { shownProducts() == listOf("Classic T-Shirt", "Graphic Tee", "Zip Hoodie") }
        // `last` throws NoSuchElementException if no search request was logged. Checking the
        // newest one proves the re-query carried the price sort.
        assertTrue(server.requests().last { it.startsWith("GET /api/wc/search-products") }.contains("orderby=price"))

        compose.onNodeWithText("Filter").performClick()
        ListScreens.idle()
        val filters = activity.supportFragmentManager.fragments.last() as ProductFilterFragment
        // Ticking Black is expected to drop Classic T-Shirt and keep the price order of the other
        // two.
        ListScreens.views(filters.requireView()).filterIsInstance<CheckBox>().first { it.text.toString() == "Black" }.performClick()
        ListScreens.views(filters.requireView()).first { it is TextView && it.text.toString() == "Apply" }.performClick()
        compose.waitUntil(10_000) { shownProducts() == listOf("Graphic Tee", "Zip Hoodie") }
        // Applying a filter must also close the filter screen.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ProductFilterFragment })
    }

    @Test
    fun withoutTheStoresSortLabelsTheFallbackOrdersStillSort() {
        // Removing the store's catalogue-order setting leaves the sheet with its own labels, such
        // as "Price high to low", instead of the store's.
        val settings = ApiData.getSettingsData(context)!!.filter { it.id != "woocommerce_default_catalog_orderby" }
        ApiData.saveSettingsData(context, Gson().toJson(settings))
        open("category=10&category_title=Clothing")
        compose.waitUntil(10_000) { shownProducts().size == 3 }

        compose.onNodeWithText("Sort").performClick()
        ListScreens.idle()
        val sheet = activity.supportFragmentManager.fragments.last() as FilterSortDialog
        ListScreens.views(sheet.requireView()).filterIsInstance<RadioButton>()
            .first { it.text.toString() == "Price high to low" }.performClick()
        // Descending price: Zip Hoodie, then Graphic Tee, then Classic T-Shirt. The request must
        // carry both orderby=price and order=desc.
        compose.waitUntil(10_000) { shownProducts() == listOf("Zip Hoodie", "Graphic Tee", "Classic T-Shirt") }
        val request = server.requests().last { it.startsWith("GET /api/wc/search-products") }
        assertTrue(request.contains("orderby=price") && request.contains("order=desc"))
    }

    @Test
    fun aProductIsAddedToTheCartFromTheListAndOpens() {
        open("category=12&category_title=Accessories")
        compose.waitUntil(10_000) { shownProducts() == listOf("Canvas Cap", "Leather Wallet") }

        // Index 0 is the first row in list order, Canvas Cap, which the cart check identifies as
        // product 103.
        compose.onAllNodesWithText("Add to cart")[0].performClick()
        ListScreens.idle()
        // The cart keeps the quantity as a string, so one added item reads as "1".
        assertEquals(listOf(103 to "1"), ApiData.getCartProducts(context).map { it.id to it.quantity })
        val list = activity.supportFragmentManager.fragments.last() as ProductListFragment
        // The count appears in two places: the list's title bar and the activity's cartCount.
        assertTrue(ListScreens.texts(list.binding.titleBarPosts).contains("Cart 1"))
        assertEquals("1", activity.cartCount)

        compose.onNodeWithText("Canvas Cap").performClick()
        ListScreens.idle()
        val detail = activity.supportFragmentManager.fragments.last() as ProductDetailFragment
        assertEquals(103, detail.requireArguments().getInt("product_id"))
    }

    @Test
    fun noMatchingProductsShowsTheEmptyList() {
        open("search=umbrella")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("No products found").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(shownProducts().isEmpty())
        val list = activity.supportFragmentManager.fragments.last() as ProductListFragment
        // The progress bar must be hidden once an empty result has arrived, not left spinning.
        assertEquals(View.GONE, list.binding.progressBar.visibility)
    }

    @Test
    fun aFilterThatMatchesNothingShowsTheEmptyList() {
        open("category=10&category_title=Clothing")
        compose.waitUntil(10_000) { shownProducts().size == 3 }

        // What the filter screen hands on for a choice that no product matches.
        androidx.lifecycle.ViewModelProvider(activity)[viewmodel.FilterSortViewModel::class.java]
            .filterUrlLiveData.value = Pair("&search=umbrella", emptyList())

        // The view model is scoped to the activity, so the list fragment observes the pair set
        // above and refetches. The empty text appears only after that refetch returns nothing.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("No products found").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Both URLs get the same query string. order=desc with order_by=date is the default order the
     * first test asserts.
     */
    private fun open(query: String) {
        val list = ProductListFragment().apply {
            arguments = Bundle().apply {
                putString("productListTitle", "Products")
                putString("product_url", urls.api_ams_wc_get_search_products!!.apiUrl + "?" + query)
                putString("filter_url", urls.api_ams_wc_get_product_attributes_and_terms!!.apiUrl + "?" + query)
                putString("order", "desc")
                putString("order_by", "date")
            }
        }
        // onActivity runs on the main thread. The activity is kept so later lookups can read its
        // fragment manager.
        ActivityScenario.launch(HomeActivity::class.java).onActivity {
            activity = it
            it.addFragment(list, true)
        }
        // Waits for Compose to settle after the fragment is added, before any test starts polling.
        compose.waitForIdle()
    }

    /** The product names on screen, in the list's order. */
    private fun shownProducts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .filter { it in names }
}
