/*
 * Tests the cart that ApiData stores in the app context. It covers merging equal lines, keeping
 * lines with other attributes apart, ordering, quantity updates, removal by position, clearing,
 * and the empty default data. cart reduces each stored line to its id, attributes and quantity for
 * compact comparison.
 */
package app.h.k.l.z.android.network

import android.content.Context

import androidx.test.core.app.ApplicationProvider

import app.h.k.l.z.android.network.models.cart.CartProductItem

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiDataCartTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Lines differ only in id, quantity and attributes; every other field is fixed.
     */
    private fun line(id: Int, quantity: String, attributes: String = "") = CartProductItem(
        id = id, name = "Product $id", attributes = attributes, quantity = quantity,
        price = "10", oldPrice = "12", imageUrl = ""
    )

    private fun cart() = ApiData.getCartProducts(context).map { Triple(it.id, it.attributes, it.quantity) }

    @Test
    fun sameLineIsMergedAndOtherAttributesStaySeparate() {
        ApiData.addCartProduct(context, line(1, "2"))
        ApiData.addCartProduct(context, line(1, "3"))
        ApiData.addCartProduct(context, line(1, "1", "Size: L"))

        // Same id with empty attributes merges, adding 2 + 3 = 5. The "Size: L" line stays
        // separate and, being added last, comes first.
        assertEquals(listOf(Triple(1, "Size: L", "1"), Triple(1, "", "5")), cart())
    }

    @Test
    fun quantityUpdateRemoveAndClearKeepTheShownOrder() {
        ApiData.addCartProduct(context, line(1, "1"))
        ApiData.addCartProduct(context, line(2, "1"))
        ApiData.addCartProduct(context, line(3, "1"))
        // Newest first: added as 1, 2, 3 and read back as 3, 2, 1.
        assertEquals(listOf(3, 2, 1), cart().map { it.first })

        // Updates by product id 2, which sits at index 1; by position, index 2 would have changed
        // instead.
        assertTrue(ApiData.updateCartQuantity(context, 2, "4"))
        assertEquals("4", cart()[1].third)

        // removeCartProduct takes a position: 0 removes id 3, and then 1 removes id 1 from [2, 1].
        ApiData.removeCartProduct(0, context)
        assertEquals(listOf(2, 1), cart().map { it.first })
        ApiData.removeCartProduct(1, context)
        assertEquals(listOf(2), cart().map { it.first })

        ApiData.clearCartProducts(context)
        assertTrue(ApiData.getCartProducts(context).isEmpty())
    }

    @Test
    fun defaultDataBeforeAnyIsSavedIsEmpty() {
        // With nothing saved, getDefaultData still returns an object, but its theme is null.
        assertNull(ApiData.getDefaultData(context).theme)
    }
}
