/*
 * Builds HomeActivity, whose start adds DashboardFragment, and checks the home sections built from
 * the store's dashboard data. The checks cover section order, the featured and sale lists, the
 * cart stepper on a product row, and how reused cards clear earlier prices. sections() drops the
 * one-pixel separators so section positions stay fixed. Cart actions are checked in three places
 * at once: the saved cart, the activity's cartCount and the title bar text. Each test waits for
 * llContainer to get children because the sections are built after the dashboard request answers.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.ui.activities.HomeActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import store.StoreServer
import app.ui.fragments.ListScreens.waitUntil
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun saveStoreData() = CartFragmentTest.saveStoreData(server, context)

    @After
    fun stop() = server.stop()

    @Test
    fun theHomeScreenShowsTheEnabledSectionsInTheirOrder() {
        val (activity, dashboard) = openHome()
        waitUntil { dashboard.binding.llContainer.childCount > 0 }

        // Section headers top to bottom: by position, the switched-off section left out.
        val headers = sections(dashboard).mapNotNull { it.findViewById<TextView>(R.id.tv_header_label)?.text?.toString() }
        // The banner has no header label, so sections()[1] is Categories, [2] Featured, [3] On
        // sale and [5] Recently viewed; the later tests use those positions.
        assertEquals(listOf("Categories", "Featured", "On sale", "New in", "Recently viewed", "In your cart",
            "From the blog", "Popular posts", "Topics", "Stories"), headers)
        assertEquals("Spring collection", sections(dashboard).first().findViewById<TextView>(R.id.tv_banner).text.toString())
        // Shows the sections came from a dashboard request to this server.
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/dashboard") })
        assertTrue(activity.supportFragmentManager.fragments.any { it is DashboardFragment })

        // The featured list holds the store's featured products, at most four.
        val featured = sections(dashboard)[2].findViewById<RecyclerView>(R.id.rv_featured_products)
        // The list is capped at four, and at least one product must be present.
        assertTrue(featured.adapter!!.itemCount in 1..4)
        // Nothing viewed and an empty cart: those two sections are hidden.
        assertEquals(View.GONE, sections(dashboard)[5].findViewById<View>(R.id.rl_parent).visibility)
    }

    @Test
    fun aFeaturedProductTapOpensItsDetailAndRecordsIt() {
        val (activity, dashboard) = openHome()
        waitUntil { dashboard.binding.llContainer.childCount > 0 }
        val featured = sections(dashboard)[2].findViewById<RecyclerView>(R.id.rv_featured_products)
        // Idling lets the list lay out its rows; findViewHolderForAdapterPosition returns null for
        // a row not yet laid out, and the !! would then fail.
        idle()
        val card = featured.findViewHolderForAdapterPosition(0)!!.itemView
        val name = card.findViewById<TextView>(R.id.tv_product_title).text.toString()

        card.findViewById<View>(R.id.rl_product).performClick()
        idle()

        val detail = activity.supportFragmentManager.fragments.filterIsInstance<ProductDetailFragment>().single()
        val id = detail.requireArguments().getInt("product_id")
        // The tapped product becomes the first recently viewed entry; it is matched both by name
        // and by the id the detail screen was opened with.
        assertEquals(name, ApiData.getRecentlyViewedProducts(context).first().name)
        assertEquals(id, ApiData.getRecentlyViewedProducts(context).first().id)
    }

    @Test
    fun theCartCompanionKeepsTheCartAndTheBadgeInStep() {
        val (activity, dashboard) = openHome()
        waitUntil { dashboard.binding.llContainer.childCount > 0 }
        val sale = sections(dashboard)[3].findViewById<RecyclerView>(R.id.rv_sale_product)
        idle()
        // The first simple product in stock: the one whose row offers add-to-cart.
        val row = (0 until sale.adapter!!.itemCount).map { sale.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<View>(R.id.rl_cart).visibility == View.VISIBLE }
        val title = row.findViewById<TextView>(R.id.tv_product_title).text.toString()

        row.findViewById<View>(R.id.iv_add_to_cart).performClick()
        idle()
        assertEquals(listOf("1"), ApiData.getCartProducts(context).map { it.quantity })
        assertEquals(title, ApiData.getCartProducts(context).single().name)
        // The badge counts cart lines, not units.
        assertEquals("1", activity.cartCount)
        assertTrue(dashboard.binding.titleBar.text().contains("Cart 1"))
        assertEquals("1", row.findViewById<TextView>(R.id.tv_cart).text.toString())

        row.findViewById<View>(R.id.iv_plus).performClick()
        idle()
        assertEquals(listOf("2"), ApiData.getCartProducts(context).map { it.quantity })
        // The plus tap takes the line's quantity from "1" to "2", but the badge stays "1" because
        // there is still one line.
        assertEquals("1", activity.cartCount)
        // A tap on the cart area beside the stepper leaves the count as it is.
        row.findViewById<View>(R.id.rl_cart).performClick()
        idle()
        assertEquals(listOf("2"), ApiData.getCartProducts(context).map { it.quantity })

        row.findViewById<View>(R.id.iv_minus).performClick()
        // Two minus taps from 2 reach 0, which removes the line, so the cart is empty, the badge
        // reads "0" and the title bar loses "Cart 1".
        row.findViewById<View>(R.id.iv_minus).performClick()
        idle()
        assertTrue(ApiData.getCartProducts(context).isEmpty())
        assertEquals("0", activity.cartCount)
        assertFalse(dashboard.binding.titleBar.text().contains("Cart 1"))
    }

    @Test
    fun cardsReusedForAnotherProductShowNoEarlierOldPrice() {
        val (_, dashboard) = openHome()
        waitUntil { dashboard.binding.llContainer.childCount > 0 }
        idle()
        // The featured list starts with the hoodie on sale; its card is bound again to the T-shirt, at full price.
        val featured = sections(dashboard)[2].findViewById<RecyclerView>(R.id.rv_featured_products)
        val card = featured.findViewHolderForAdapterPosition(0)!!
        assertEquals(View.VISIBLE, card.itemView.findViewById<View>(R.id.tv_old_price).visibility)
        // Calling onBindViewHolder directly on a bound holder mimics recycling. The cast only
        // exists to make the wildcard-typed adapter accept the holder.
        @Suppress("UNCHECKED_CAST")
        (featured.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(card, 1)
        assertEquals(View.GONE, card.itemView.findViewById<View>(R.id.tv_old_price).visibility)

        // The sale list's binder, given a product at full price for a row that showed a sale.
        val sale = sections(dashboard)[3].findViewById<RecyclerView>(R.id.rv_sale_product)
        val row = sale.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<TextView>(R.id.tv_old_price).text.isNotEmpty())
        val fullPrice = Value(id = 12, name = "Classic T-Shirt", type = "simple", price = "18", regular_price = "18")
        // The binder is called with position 0, the product, a list holding it and the row. Price
        // and regular price are equal, so the old price text must be emptied rather than left from
        // the sale.
        ProductItemBinder(dashboard, sale)(0, fullPrice, listOf(fullPrice), row)
        assertEquals("", row.findViewById<TextView>(R.id.tv_old_price).text.toString())
    }

    @Test
    fun cartLinesWithoutTheirProductOrAnOldPriceAreListed() {
        // The gift card line has neither an original product nor an old price; the mug line has
        // both.
        ApiData.addCartProduct(context, CartProductItem(id = 90, name = "Gift card", quantity = "1", price = "25"))
        ApiData.addCartProduct(context, CartProductItem(id = 91, name = "Old mug", quantity = "1", price = "7", oldPrice = "9",
            originalProduct = Value(id = 91, name = "Old mug", type = "simple", price = "7", regular_price = "9")))
        val (_, dashboard) = openHome()
        waitUntil { dashboard.binding.llContainer.childCount > 0 }
        idle()

        val cart = sections(dashboard).first { it.findViewById<TextView>(R.id.tv_header_label)?.text?.toString() == "In your cart" }
            .findViewById<RecyclerView>(R.id.rv_recent_products)
        val rows = (0 until cart.adapter!!.itemCount).map { cart.findViewHolderForAdapterPosition(it)!! }
        // The lines were added gift card then mug, and the list shows them mug first, so the
        // newest line leads.
        assertEquals(listOf("Old mug", "Gift card"), rows.map { it.itemView.findViewById<TextView>(R.id.tv_product_title).text.toString() })
        // The discounted line's row, bound again to the other line, keeps no old price.
        @Suppress("UNCHECKED_CAST")
        (cart.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(rows[0], 1)
        // Rebinding row 0 to position 1, the gift card, must clear the mug's old price.
        assertEquals("", rows[0].itemView.findViewById<TextView>(R.id.tv_old_price).text.toString())
    }

    /**
     * Collects the text of every TextView in the bar, each followed by a space, so tests can check
     * for words like "Cart 1".
     */
    private fun com.appmysite.baselibrary.titlebar.AMSTitleBar.text(): String {
        val out = StringBuilder()
        fun walk(v: View) {
            if (v is TextView) out.append(v.text).append(' ')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        return out.toString()
    }

    /**
     * The separator check relies on the one-pixel height set in the layout params; any section
     * with that exact height would be dropped too.
     */
    private fun sections(dashboard: DashboardFragment): List<View> {
        val container = dashboard.binding.llContainer
        // Every section is followed by a one-pixel separator (the banner is not).
        return (0 until container.childCount).map { container.getChildAt(it) }.filter { it.layoutParams.height != 1 }
    }

    /**
     * setup() takes the activity through create, start and resume. The idle lets the dashboard be
     * added, and single() fails unless exactly one is present.
     */
    private fun openHome(): Pair<HomeActivity, DashboardFragment> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<DashboardFragment>().single()
    }
}
