/*
 * Checks CategoryListFragment for blog categories and for custom post categories, following taps
 * down to the post list, the post detail or the custom page. The activity is built lazily on first
 * use, after the setup has cached store data. Every screen is added to that same activity, so the
 * newest screen is the last fragment in its fragment manager. The rows helper reads each screen's
 * list texts, and tap clicks the first text view whose first line matches.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.ui.activities.HomeActivity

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
class CategoryListFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val activity by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    @Before
    fun saveStoreData() {
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aBlogCategoryListsItsPosts() {
        val categories = open(Bundle().apply { putString("postTitle", "Blog") })
        // Categories load asynchronously, so the test waits until the rows equal the expected
        // list.
        ListScreens.waitUntil { rows(categories) == listOf("News", "Guides", "Care tips") }

        tap(categories, "News")
        val posts = activity.supportFragmentManager.fragments.last() as PostListFragment
        ListScreens.waitUntil { rows(posts) == listOf("Spring arrivals", "Our shop has moved") }
        assertTrue(ListScreens.texts(posts.binding.amsTitleBar).contains("News"))

        tap(posts, "Spring arrivals")
        val post = activity.supportFragmentManager.fragments.last() as PostDetailFragment
        // Tapping a post opens PostDetailFragment with the post's id passed as the postId
        // argument.
        assertEquals("401", post.requireArguments().getString("postId"))
    }

    @Test
    fun aCustomPostCategoryListsItsItems() {
        val categories = open(Bundle().apply {
            putBoolean("custom_api", true)
            putString("rest_base", "categories")
            putString("post_type", "posts")
            putString("slug", "categories")
            putString("title", "Topics")
        })
        ListScreens.waitUntil { rows(categories) == listOf("News", "Guides", "Care tips") }
        // With custom_api set, categories come from the custom endpoint named by rest_base.
        assertTrue(server.requests().contains("GET /api/wc/custom/categories"))

        tap(categories, "Guides")
        val items = activity.supportFragmentManager.fragments.last() as CustomPageFragment
        ListScreens.waitUntil { rows(items).isNotEmpty() }
        // Only rows without a comma are compared, so other texts in the list do not count.
        assertEquals(listOf("Choosing your size"), rows(items).filter { !it.contains(",") })
        assertTrue(ListScreens.texts(items.binding.amsTitleBar).contains("Topics"))
    }

    @Test
    fun pageListAdsSwitchedOnWithAnEmptyAdListStillListTheCategories() {
        ListScreens.editDefaultData(context) {
            // Switches page list ads on with an empty ad list in the cached default data before
            // the screen opens; the three categories must still be listed.
            ListScreens.at(it, "theme", "app_monetization").add("android", com.google.gson.JsonParser.parseString("""{"page_lists_toggle": 1, "page_lists_ads": []}"""))
        }
        val categories = open(Bundle().apply { putString("postTitle", "Blog") })

        ListScreens.waitUntil { rows(categories) == listOf("News", "Guides", "Care tips") }
    }

    private fun open(args: Bundle): CategoryListFragment {
        val fragment = CategoryListFragment().apply { arguments = args }
        activity.addFragment(fragment, true)
        ListScreens.idle()
        return fragment
    }

    /** The texts of the screen's list, below its title bar. */
    private fun rows(fragment: Fragment): List<String> {
        ListScreens.idle()
        return when (fragment) {
            is CategoryListFragment -> ListScreens.texts(fragment.binding.pageListView.getChildAt(2))
            is PostListFragment -> ListScreens.texts(fragment.binding.rvPosts).map { it.lines().first() }
            is CustomPageFragment -> ListScreens.texts(fragment.binding.rvPosts)
            else -> emptyList()
        }
    }

    private fun tap(fragment: Fragment, text: String) {
        // Matches on the first line only, so multi-line rows can be tapped by title; first throws
        // if nothing matches.
        ListScreens.views(fragment.requireView()).first { it is TextView && it.text.toString().lines().first() == text }.performClick()
        ListScreens.idle()
    }
}
