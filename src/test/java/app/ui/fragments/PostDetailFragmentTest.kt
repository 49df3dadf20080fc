/*
 * Opens PostDetailFragment on HomeActivity against a local StoreServer, once with post arguments
 * and once with page arguments. It then reads the TextViews the fragment places in its post blocks
 * and in its related posts list. The helper shared with CartFragmentTest saves the store data
 * before each test.
 */
package app.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.ui.activities.HomeActivity

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class PostDetailFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun saveStoreData() = CartFragmentTest.saveStoreData(server, context)

    @After
    fun stop() = server.stop()

    @Test
    fun aPostShowsItsContentAuthorAndRelatedPosts() {
        val post = open(Bundle().apply {
            putString("postId", "401")
            putString("postTitle", "Spring arrivals")
            putBoolean("fromPost", true)
        })
        // The body text arrives after loading, so the test waits for it before checking the title,
        // author and category among the blocks.
        waitUntil { texts(post.binding.postBlocks).contains("New tees and hoodies are in. Come and see.") }

        assertTrue(texts(post.binding.postBlocks).containsAll(listOf("Spring arrivals", "Maya", "News")))
        waitUntil { texts(post.binding.rvRelatedPosts) == listOf("Our shop has moved") }
    }

    @Test
    fun aPageShowsItsTitleAndContent() {
        val page = open(Bundle().apply {
            putString("pageId", "201")
            putString("pageTitle", "About us")
        })
        waitUntil { texts(page.binding.postBlocks) == listOf("About us", "A small shop for everyday things.") }
    }

    private fun open(args: Bundle): PostDetailFragment {
        val scenario = ActivityScenario.launch(HomeActivity::class.java)
        val fragment = PostDetailFragment().apply { arguments = args }
        scenario.onActivity { it.addFragment(fragment, true) }
        idle()
        return fragment
    }

    /**
     * Only direct children that are TextViews count, and mapNotNull skips the rest. idle() runs
     * first so that pending layout and posted work are done.
     */
    private fun texts(group: ViewGroup): List<String> {
        idle()
        return (0 until group.childCount).mapNotNull { (group.getChildAt(it) as? TextView)?.text?.toString() }
    }
}
