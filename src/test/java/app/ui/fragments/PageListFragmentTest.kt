/*
 * Checks the page list screen, whose rows are drawn with Compose, under Robolectric against a
 * local StoreServer. Each test saves the store's data, launches HomeActivity through
 * ActivityScenario and adds PageListFragment with fromBottom false, then waits on the Compose tree
 * for the page titles. The empty compose rule launches no activity itself; it only lets the test
 * query the Compose content that the launched activity hosts.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
class PageListFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun saveStoreData() {
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun thePagesAreListedAndAPageOpens() {
        lateinit var activity: HomeActivity
        val pages = PageListFragment().apply { arguments = Bundle().apply { putBoolean("fromBottom", false) } }
        ActivityScenario.launch(HomeActivity::class.java).onActivity {
            activity = it
            it.addFragment(pages, true)
        }
        // Waits up to 10 000 ms for a Contact row. The other titles, the Pages header and the
        // hidden progress bar are checked only after it appears.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Contact").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("About us").assertExists()
        compose.onNodeWithText("Shipping & returns").assertExists()
        assertTrue(ListScreens.texts(pages.binding.amsPageListView).contains("Pages"))
        assertEquals(View.GONE, pages.binding.progressBar.visibility)

        compose.onNodeWithText("About us").performClick()
        ListScreens.idle()
        // Tapping About us opens PostDetailFragment on top, with the page's id and title as its
        // arguments.
        val page = activity.supportFragmentManager.fragments.last() as PostDetailFragment
        assertEquals("201", page.requireArguments().getString("pageId"))
        assertEquals("About us", page.requireArguments().getString("pageTitle"))
    }

    @Test
    fun pageListAdsSwitchedOnWithAnEmptyAdListStillListThePages() {
        // Switches page list ads on in the saved default data but gives them an empty ad list. The
        // test passes only if About us still gets composed.
        ListScreens.editDefaultData(context) {
            ListScreens.at(it, "theme", "app_monetization").add("android", com.google.gson.JsonParser.parseString("""{"page_lists_toggle": 1, "page_lists_ads": []}"""))
        }
        val pages = PageListFragment().apply { arguments = Bundle().apply { putBoolean("fromBottom", false) } }
        // Closed at the end, so that the next test's compose waits only for its own screen.
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            scenario.onActivity { it.addFragment(pages, true) }

            compose.waitUntil(10_000) { compose.onAllNodesWithText("About us").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
