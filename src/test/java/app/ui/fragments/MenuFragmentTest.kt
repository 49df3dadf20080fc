/*
 * Exercises MenuFragment, the side menu opened over HomeActivity, against a local StoreServer's
 * menus. It covers the listed items, rows that open a page or the profile, a sub-menu, the product
 * and blog lists, and a legacy menu setup without its menu list. openMenu polls until both menus,
 * fetched as menu_name=2 and menu_name=3, have arrived, which it detects by a "Contact" row. Rows
 * are found by walking amsNewSideMenu's views for a TextView with the given text. Each click is
 * followed by idling the main looper, so that fragment transactions run before the checks.
 */
package app.ui.fragments

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.data.DefaultDataCall
import app.data.SplashRepository
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity

import com.google.gson.Gson

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Default data from the stand-in: the new slider menu with its primary (2) and secondary (3) menus. */
    @Before
    fun saveDefaultData() {
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theMenuListsTheStoresMenus() {
        val scenario = openMenu()

        scenario.onActivity {
            val texts = it.menu().texts()
            // filter keeps the order in which the rows appear on screen, so this equality also
            // checks the menus' order.
            assertEquals(
                listOf("Shop", "Blog", "About us", "Shipping & returns", "Contact"),
                texts.filter { t -> t in listOf("Shop", "Blog", "About us", "Shipping & returns", "Contact") }
            )
            assertTrue(texts.contains("Corner Store"))
            assertTrue(texts.contains("Settings"))
        }
        // Each menu is fetched by its own number, so both requests must appear.
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/menu") && it.contains("menu_name=2") })
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/menu") && it.contains("menu_name=3") })
    }

    @Test
    fun anItemOpensItsScreen() {
        val scenario = openMenu()

        scenario.onActivity { it.menu().row("About us").performClick() }
        shadowOf(Looper.getMainLooper()).idle()

        scenario.onActivity {
            // last() is the most recently added fragment. The cast fails if the row opened
            // anything other than PostDetailFragment.
            val page = it.supportFragmentManager.fragments.last() as PostDetailFragment
            // The page is identified by the pageId argument, which is passed as the string "201".
            assertEquals("201", page.requireArguments().getString("pageId"))
            assertEquals("About us", page.binding.amsTitleBar.texts().first { t -> t == "About us" })
        }
    }

    @Test
    fun theAccountRowOpensTheProfile() {
        val scenario = openMenu()

        scenario.onActivity { it.menu().row("My account").performClick() }
        shadowOf(Looper.getMainLooper()).idle()

        scenario.onActivity { assertTrue(it.supportFragmentManager.fragments.last() is ProfileFragment) }
    }

    @Test
    fun anItemWithChildrenOpensItsSubMenu() {
        val scenario = openMenu()

        scenario.onActivity { it.menu().row("Shop").performClick() }
        shadowOf(Looper.getMainLooper()).idle()

        scenario.onActivity {
            // The sub-menu is a separate view from amsNewSideMenu, so its visibility and its texts
            // are checked there.
            val sub = it.menu().binding.amsSideSubMenu
            assertEquals(View.VISIBLE, sub.visibility)
            assertTrue(sub.texts().contains("T-shirts"))
        }
    }

    @Test
    fun categoryAndPostTypeItemsOpenTheAppsLists() {
        val scenario = openMenu()

        scenario.onActivity { it.menu().row("Shop").performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // The T-shirts row is looked up inside the sub-menu opened by the previous click.
        scenario.onActivity { it.menu().binding.amsSideSubMenu.views().first { v -> v is TextView && v.text.toString() == "T-shirts" }.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        scenario.onActivity { assertTrue(it.supportFragmentManager.fragments.last() is ProductListFragment) }
        // Waits for the first product to appear. Exactly one Classic T-Shirt and no Zip Hoodie
        // show that the list is limited to the category.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Graphic Tee").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Classic T-Shirt").fetchSemanticsNodes().single()
        assertTrue(compose.onAllNodesWithText("Zip Hoodie").fetchSemanticsNodes().isEmpty())

        // Back pops the product list, so the menu is again the screen whose rows are clicked next.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        shadowOf(Looper.getMainLooper()).idle()
        scenario.onActivity { it.menu().row("All posts").performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // A lateinit local lets the fragment be taken out of the onActivity callback.
        lateinit var blog: BlogListFragment
        scenario.onActivity { blog = it.supportFragmentManager.fragments.last() as BlogListFragment }
        // Waits for the blog adapter to reach four posts before reading their titles.
        ListScreens.waitUntil { blog.mAdapter.itemCount == 4 }
        assertTrue(ListScreens.texts(blog.binding.rvPosts).containsAll(listOf("Spring arrivals", "How to wash linen")))
        assertTrue(blog.binding.amsPostTitleBar.texts().contains("All posts"))
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/custom/posts") })
    }

    @Test
    fun aLegacyMenuWithoutItsMenuListLeavesNoSpinner() {
        ListScreens.editDefaultData(context) {
            val menu = ListScreens.at(it, "theme", "app_settings", "menu")
            // Both keys are removed, leaving a menu setup with neither a primary menu status nor
            // default menus.
            menu.remove("primary_menu_status")
            menu.remove("default_menus")
        }
        // Closed at the end, so that the next test's compose waits only for its own screen.
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            scenario.onActivity { it.openMenu() }
            shadowOf(Looper.getMainLooper()).idle()

            // With no menu list to fetch, the progress bar must end up hidden rather than
            // spinning.
            scenario.onActivity { assertEquals(View.GONE, it.menu().binding.progressBar.visibility) }
        }
    }

    /** The menu over HomeActivity, once both menus have arrived (about 10 s at most). */
    private fun openMenu(): ActivityScenario<HomeActivity> {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        scenario.onActivity { it.openMenu() }
        var shown = false
        // 200 rounds of 50 ms give about 10 s before the assert below reports that the menu never
        // arrived.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            scenario.onActivity { shown = it.menu().texts().contains("Contact") }
            if (shown) break
            Thread.sleep(50)
        }
        assertTrue("the menu did not arrive", shown)
        return scenario
    }

    private fun HomeActivity.menu() = supportFragmentManager.fragments.filterIsInstance<MenuFragment>().first()

    private fun MenuFragment.texts() = binding.amsNewSideMenu.texts()

    private fun MenuFragment.row(text: String) = binding.amsNewSideMenu.views().first { it is TextView && it.text.toString() == text }

    /**
     * Checks only each view's own visibility flag, unlike ListScreens.texts, which uses isShown; a
     * visible TextView inside a gone parent still counts here.
     */
    private fun View.texts(): List<String> = views().filter { it is TextView && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }

    /**
     * Depth-first and pre-order: a group comes before its children.
     */
    private fun View.views(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).views() } else listOf(this)
}
