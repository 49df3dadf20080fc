/*
 * Robolectric tests that bind the home screen's row adapters into a real view hierarchy, backed by
 * a local store server. They check that missing colours, missing images and reused rows do not
 * break the rows. Each test builds an adapter with hand-made items and then goes through bind.
 * bind creates a holder, attaches it to a frame inside a started activity, optionally seeds a
 * stale picture, and lets pending work run. Store data is saved from the server before each test,
 * and the server is stopped afterwards.
 */
package app.dashboard.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Image
import app.h.k.l.z.android.network.models.asyncDashboard.Style
import app.h.k.l.z.android.network.models.asyncDashboard.Title
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.ui.fragments.ListScreens

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import store.StoreServer

/** The home screen's row adapters, bound as a list binds them: new rows, and rows reused for another item. */
@RunWith(RobolectricTestRunner::class)
class DashboardAdaptersTest {
    /**
     * JUnit creates a new instance for each test, so each test starts its own server.
     */
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A started activity gives the views a window and a themed context; parent is its content
     * view, so bound rows are attached.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val parent = FrameLayout(activity).also { activity.setContentView(it) }

    @Before
    fun saveStoreData() {
        // Saves the server's store data first, so the adapters and editDefaultData find it.
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun blogCategoriesWithoutATextColourAreListed() {
        // Style() with no arguments leaves the text colour unset, which is the case under test.
        val categories = listOf(Value(name = "News"))
        val style = Style()

        // Both adapters take a click callback; the no-op lambdas ignore clicks.
        val grid = bind(BlogCategoriesAdapter(context, categories, style) { _, _ -> }, 0)
        val list = bind(BlogCategoriesColumnsAdapter(context, categories, style) { _, _ -> }, 0)

        assertEquals(listOf("News"), ListScreens.texts(grid.itemView))
        assertEquals(listOf("News"), ListScreens.texts(list.itemView))
    }

    @Test
    fun aSaleBadgeWithoutATextColourIsShown() {
        // Edits the saved default data before the adapter reads it: the percentage flag becomes 0
        // and the badge text colour becomes empty.
        ListScreens.editDefaultData(context) {
            ListScreens.at(it, "theme", "app_settings", "product_settings").apply {
                addProperty("show_discount_percentage_bool", 0)
                addProperty("discount_badge_text_colour", "")
            }
        }
        // On sale with a discount, so the badge is expected. 45 down to 39 is 6/45, about 13
        // percent, which matches the percentage given.
        val hoodie = Value(id = 102, name = "Zip Hoodie", type = "simple", on_sale = true, ams_product_discount_percentage = 13.0,
            price = "39", regular_price = "45", sale_price = "39")

        val row = bind(RecentProductsAdapter(context, arrayListOf(hoodie)) {}, 0)

        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.cv_product_percentage).visibility)
    }

    @Test
    fun rowsReusedForItemsWithoutPicturesDropTheEarlierPicture() {
        // A product with no image fields, bound into a row whose picture view already shows a red
        // ColorDrawable from an earlier item.
        val product = bind(RecentProductsAdapter(context, arrayListOf(Value(id = 105, name = "Gift card", type = "simple", price = "25"))) {}, 0,
            earlierPicture = R.id.iv_recent_product)
        val blog = bind(RecentBlogsAdapter(listOf(Value(id = 401, title = Title("Spring arrivals"), date = "2024-03-15T09:00:00")), Style()) {}, 0,
            earlierPicture = R.id.iv_recent_blog)

        for (image in listOf(product.itemView.findViewById<ImageView>(R.id.iv_recent_product), blog.itemView.findViewById(R.id.iv_recent_blog))) {
            // Passes once the red drawable has been replaced or cleared, since a null drawable
            // also satisfies the check. The polling allows for image loading that finishes later.
            ListScreens.waitUntil { image.drawable !is ColorDrawable }
        }
    }

    @Test
    fun aProductPhotoWithoutASourceEndsItsShimmer() {
        // An empty src means there is nothing to load, so the shimmer must end.
        val photos = ProductPhotoAdapter(context, arrayListOf(Image(src = "")), ApiData.getDefaultData(context)) { _, _ -> }

        val row = bind(photos, 0)

        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.shimmer_view_container).visibility)
    }

    /**
     * A row on screen bound to the item at [position]. With [earlierPicture], the row's image view
     * first shows a picture of an earlier item, as a reused row does.
     */
    private fun <H : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<H>, position: Int, earlierPicture: Int? = null): H {
        // createViewHolder and bindViewHolder are the public entry points RecyclerView itself
        // uses, so the adapters' own create and bind code runs unchanged.
        val holder = adapter.createViewHolder(parent, 0)
        // Attached before binding, so the row has a parent and a window while it binds, as it
        // would on screen.
        parent.addView(holder.itemView)
        // Seeded before the bind, so the bind must replace this picture for the test to pass.
        earlierPicture?.let { holder.itemView.findViewById<ImageView>(it).setImageDrawable(ColorDrawable(Color.RED)) }
        adapter.bindViewHolder(holder, position)
        // Lets pending work run before the caller asserts.
        ListScreens.idle()
        return holder
    }
}
