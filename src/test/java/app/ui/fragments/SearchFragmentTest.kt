/*
 * Checks SearchFragment in both of its modes, product search and post search, against a local
 * StoreServer. openSearch launches HomeActivity with fromSearch and one mode flag (search_product
 * or search_post) set to true. A search is submitted by setting etSearch's text and sending
 * IME_ACTION_SEARCH, as the keyboard would. Product results are read from rvSearchResults rows,
 * while a post search hands off to BlogListFragment, so that test reads its list instead.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Set only by openSearch, so any test that reads scenario must open the screen first.
     */
    private lateinit var scenario: ActivityScenario<HomeActivity>

    @Before
    fun saveStoreData() = CartFragmentTest.saveStoreData(server, context)

    @After
    fun stop() = server.stop()

    @Test
    fun productSearchFindsTheStoresProductsAndKeepsTheTerm() {
        val search = openSearch("search_product")

        search.binding.etSearch.setText("hoodie")
        // The editor action, not the text change, starts the search.
        search.binding.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { results(search).isNotEmpty() }

        assertEquals(listOf("Zip Hoodie"), results(search))
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/custom/product?") && it.contains("search=hoodie") })
        // The first entry in recentSearches is the term just searched.
        assertEquals("hoodie", ApiData.instance.recentSearches.first())
        // The stored term is also shown as the first row of the recent-searches view.
        assertEquals("hoodie", (search.binding.llRecentSearches.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun aResultOpensItsOwnProductWhateverWasViewedBefore() {
        // Ceramic Mug viewed first, as the dashboard records it.
        val api = ListScreens.api(server)
        val url = ApiData.getDefaultData(context).api_version_info?.api_ams_wc_get_product_details?.apiUrl!!
        // Product 105 is stored as recently viewed before the search screen opens.
        ApiData.addRecentlyViewedProduct(context, runBlocking { api.getValue("$url/105", emptyMap()) }, "")
        val search = openSearch("search_product")

        search.binding.etSearch.setText("hoodie")
        search.binding.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { results(search).isNotEmpty() }
        // Clicks the first result row, the hoodie.
        search.binding.rvSearchResults.getChildAt(0).performClick()
        idle()
        var detail: ProductDetailFragment? = null
        scenario.onActivity { detail = it.supportFragmentManager.fragments.last() as ProductDetailFragment }
        // The detail must show the clicked product, not the one saved as recently viewed before.
        waitUntil { detail!!.binding.tvProductTitle.text.toString() == "Zip Hoodie" }

        // Its See all shows the hoodie's reviews.
        detail!!.binding.clSeeAllReviews.performClick()
        idle()
        // The reviews request must name product 102, the hoodie, rather than the earlier product
        // 105.
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/reviews/ratings") && it.contains("product_id=102") })
    }

    @Test
    fun postSearchShowsItsResultsInTheBlogList() {
        val search = openSearch("search_post")

        search.binding.etSearch.setText("linen")
        search.binding.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Submitting a post search replaces the screen with BlogListFragment, which is then the
        // last fragment.
        idle()
        var blog: BlogListFragment? = null
        scenario.onActivity { blog = it.supportFragmentManager.fragments.last() as BlogListFragment }
        waitUntil { ListScreens.texts(blog!!.binding.rvPosts).contains("How to wash linen") }

        // Exactly one post matches "linen".
        assertEquals(1, blog!!.binding.rvPosts.childCount)
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/custom/posts?") && it.contains("search=linen") })
    }

    private fun openSearch(kind: String): SearchFragment {
        scenario = ActivityScenario.launch(HomeActivity::class.java)
        val search = SearchFragment().apply {
            arguments = Bundle().apply {
                putBoolean("fromSearch", true)
                putBoolean(kind, true)
            }
        }
        scenario.onActivity { it.addFragment(search, true) }
        idle()
        return search
    }

    private fun results(search: SearchFragment): List<String> {
        idle()
        val list = search.binding.rvSearchResults
        // Reads only the rows currently laid out, and the cast fails if a row is not a TextView.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }
}
