/*
 * Tests ProductDetailsViewModel: loading a product with its variations, reviews and points
 * settings, turning variations into option maps, and checking which variation attributes are
 * chosen. Loads run inside runBlocking and are read from their holders. init(product, variations,
 * callback) fills variationOptions and marks the product as set. The selection test instead
 * assigns product directly, because the attribute helpers read it.
 */
package viewmodel

import androidx.test.core.app.ApplicationProvider
import app.api.Result
import app.data.ProductDetailsRepository
import app.h.k.l.z.android.network.models.asyncDashboard.Attribute
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.reviews.ReviewData
import app.h.k.l.z.android.network.models.variations.VariationsData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductDetailsViewModelTest {
    private val store = Store()
    private val viewModel = store.viewModel<ProductDetailsViewModel>(ProductDetailsRepository(store.api))

    @After
    fun stop() = store.server.stop()

    @Test
    fun loadsTheProductAndItsVariationsIntoVariationOptions() {
        val products = store.endpoints.api_ams_wc_get_products?.apiUrl
        runBlocking {
            // The details call takes the id in the path plus a timestamp query. Variations come
            // from the products URL with per_page=100.
            viewModel.getProductByID(store.endpoints.api_ams_wc_get_product_details?.apiUrl + "/101?timestamp=1")
            viewModel.getProductVariations("$products/101/variations?per_page=100")
        }
        val product = (viewModel.productLiveData.value as Result.Success).value
        val variations = (viewModel.variationsLiveData.value as Result.Success).value
        assertEquals("Classic T-Shirt", product.name)
        assertEquals(listOf(1011, 1012, 1013), variations.map { it.id })
        // The second variation, 1012, costs 15.00.
        assertEquals("15.00", variations[1].price)

        var ready = false
        // init calls the callback before it returns, so ready is already true on the next line.
        viewModel.init(product, variations) { ready = true }

        assertTrue(ready)
        // Each option map holds the variation's ID plus one entry per attribute, so index 1 is
        // 1012 with Color Blue and Size M.
        assertEquals(hashMapOf<String, Any>("ID" to 1012, "Color" to "Blue", "Size" to "M"), viewModel.variationOptions[1])
    }

    @Test
    fun loadsTheLatestReviewsAndThePointSettings() {
        runBlocking {
            viewModel.getReviews(store.endpoints.api_ams_wc_get_product_reviews?.apiUrl!!, hashMapOf("product_id" to 101, "per_page" to 3))
            viewModel.getPointSettings(store.endpoints.api_ams_wc_get_pr_settings?.apiUrl!!)
        }
        val reviews: ReviewData = (viewModel.reviewsLiveData.value as Result.Success).value
        // per_page=3 caps the list, so one to three reviews are expected.
        assertTrue(reviews.size in 1..3)
        assertEquals("1:1", (viewModel.rewardsLiveData.value as Result.Success).value.wc_points_rewards_earn_points_ratio)
    }

    @Test
    fun anUnknownProductIsAFailureWithTheServersMessage() {
        runBlocking { viewModel.getProductByID(store.endpoints.api_ams_wc_get_product_details?.apiUrl + "/999") }

        val failure = viewModel.productLiveData.value as Result.Failure
        assertEquals(404, failure.errorCode)
        assertEquals("Invalid ID.", failure.errorBody?.message)
    }

    @Test
    fun selectionIsCompleteOnlyWhenEveryVariationAttributeIsChosen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Material has variation = false, so it is left out. Size still shows the choose_option_
        // text, which counts as not chosen.
        viewModel.product = Value(
            attributes = arrayListOf(
                Attribute(name = "Color", variation = true, defaultSelectedValue = "Red"),
                Attribute(name = "Material", variation = false, defaultSelectedValue = "Cotton"),
                Attribute(name = "Size", variation = true, defaultSelectedValue = context.getString(app.h.k.l.z.android.R.string.choose_option_))
            )
        )
        assertEquals(listOf("Color", "Size"), viewModel.getVariationAttributes().map { it.name })
        // An incomplete choice gives false, the name of the first unchosen attribute, and an empty
        // list, even though Color has a value.
        assertEquals(Triple(false, "Size", arrayListOf<Pair<String, String>>()), viewModel.collectSelectedOptions(context))

        viewModel.product.attributes!![1].defaultSelectedValue = "L"
        // Once every variation attribute has a real value, the result is true, an empty name, and
        // the name-value pairs in order, without Material.
        assertEquals(Triple(true, "", arrayListOf("Color" to "Red", "Size" to "L")), viewModel.collectSelectedOptions(context))
    }

    @Test
    fun selectedAttributesAreKeptAsNameColonValue() {
        // variationPairs is filled directly, without init, so only the formatting is checked.
        viewModel.variationPairs.addAll(listOf("Color" to "Blue", "Size" to "M"))

        assertEquals("Color:Blue, Size:M", viewModel.getSelectedAttributes().joinToString(", "))
        // Before init no product is set, and isProductInitialized reports false instead of
        // throwing.
        assertEquals(false, viewModel.isProductInitialized())
        // Any product counts, even one with only an id and no variations.
        viewModel.init(Value(id = 5), VariationsData()) {}
        assertTrue(viewModel.isProductInitialized())
    }
}
