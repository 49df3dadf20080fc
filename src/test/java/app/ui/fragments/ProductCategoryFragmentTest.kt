/*
 * Tests the category browser under Robolectric against a local StoreServer. The categories URL
 * comes from the default data saved in saveStoreData, and the fragment receives it with an empty
 * category parameter. The test reads the rows and checks that the list survives its view being
 * recreated without doubling. It then opens the subcategories through the arrow and a category's
 * products, which are drawn with Compose.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.ui.activities.HomeActivity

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
class ProductCategoryFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var categoriesUrl: String

    @Before
    fun saveStoreData() {
        categoriesUrl = ListScreens.saveStoreData(server, context).api_version_info!!.api_ams_wc_get_all_categories!!.apiUrl!!
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aCategoryOpensItsProductsAndItsSubcategories() {
        lateinit var activity: HomeActivity
        val categories = ProductCategoryFragment().apply {
            arguments = Bundle().apply {
                putString("category_url", "$categoriesUrl?category=")
                putString("category_title", "Product Categories")
            }
        }
        ActivityScenario.launch(HomeActivity::class.java).onActivity {
            activity = it
            it.addFragment(categories, true)
        }
        ListScreens.waitUntil { rows(categories).contains("Home") }
        // The arrow follows Clothing, the category that has subcategories, and the rows keep the
        // server's order.
        assertEquals(listOf("Clothing", "›", "Accessories", "Home"), rows(categories))

        // The list is shown once, also when its view is made anew and the result comes again.
        activity.supportFragmentManager.beginTransaction().detach(categories).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(categories).commitNow()
        // Detaching and attaching recreates the view, which asks the server again, so the wait is
        // for the second categories request.
        ListScreens.waitUntil { server.requests().count { it.startsWith("GET /api/wc/categories") } == 2 }
        // Gives a late second delivery about 25 × 20 ms = 500 ms to land before the rows are
        // compared again, so a duplicated list would show.
        repeat(25) { ListScreens.idle(); Thread.sleep(20) }
        assertEquals(listOf("Clothing", "›", "Accessories", "Home"), rows(categories))

        // The arrow opens the subcategories, kept from the tree already loaded.
        tap(categories, "›")
        val children = activity.supportFragmentManager.fragments.last() as ProductCategoryFragment
        assertEquals(listOf("T-shirts"), rows(children))
        activity.removeFragment(children)
        ListScreens.idle()

        // A category opens its products.
        tap(categories, "Clothing")
        val products = activity.supportFragmentManager.fragments.last() as ProductListFragment
        // The products URL carries the tapped category's id and title as query parameters.
        assertTrue(products.requireArguments().getString("product_url")!!.endsWith("/api/wc/search-products?category=10&category_title=Clothing"))
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Graphic Tee").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Zip Hoodie").fetchSemanticsNodes().single()
        compose.onAllNodesWithText("Classic T-Shirt").fetchSemanticsNodes().single()
        // Only products of the tapped category are listed, and Canvas Cap is not among them.
        assertTrue(compose.onAllNodesWithText("Canvas Cap").fetchSemanticsNodes().isEmpty())
    }

    private fun rows(fragment: ProductCategoryFragment): List<String> {
        ListScreens.idle()
        // The rows sit in the third child of categoryListView, and ListScreens.texts reads them
        // from there.
        return ListScreens.texts(fragment.binding.categoryListView.getChildAt(2))
    }

    private fun tap(fragment: ProductCategoryFragment, text: String) {
        // Taps the first TextView anywhere in the list whose text equals text, then lets the
        // resulting fragment transaction run.
        ListScreens.views(fragment.binding.categoryListView).first { it is TextView && it.text.toString() == text }.performClick()
        ListScreens.idle()
    }
}
