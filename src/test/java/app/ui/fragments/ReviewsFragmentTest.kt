/*
 * Checks that ReviewsFragment shows a product's reviews and the rating summary from a local
 * StoreServer. The fields fetch default data with blocking calls when the instance is built, so
 * urls is ready before @Before saves the default data and settings. openReviews records the
 * product as recently viewed, then adds the fragment to a launched HomeActivity. bars reads each
 * star bar's fill from Compose progress semantics, in on-screen order.
 */
package app.ui.fragments

import android.content.Context

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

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
import org.robolectric.annotation.Config

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

/** A tall screen, so that the whole review list is laid out. */
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class ReviewsFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * Runs during construction, after server is started by the field above. Field order matters
     * here.
     */
    private val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
    private val urls = defaultData.api_version_info!!

    /** The store's default data and settings saved as the start leaves them. */
    @Before
    fun saveStoreData() {
        AppConfig.baseUrl = server.baseUrl()
        ApiData.saveDefaultData(context, Gson().toJson(defaultData))
        // The settings URL comes from the default data fetched above, so a missing entry fails
        // setup through `!!`.
        val settings = runBlocking { api.getSettings(urls.api_ams_wc_get_all_settings!!.apiUrl!!, emptyMap()) }
        ApiData.saveSettingsData(context, Gson().toJson(settings))
    }

    /**
     * Nullable, so stop() still shuts the server when a test fails before opening the screen.
     */
    private var scenario: ActivityScenario<HomeActivity>? = null

    /** Closing the screen's activity detaches its compose views from the next test's idling checks. */
    @After
    fun stop() {
        scenario?.close()
        server.stop()
    }

    @Test
    fun reviewListShowsTheStoresReviewsAndTheirSummary() {
        openReviews(101)
        // The reviewer name "Alex" appearing is the sign that the list has loaded.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Alex").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Great fit.").assertExists()
        compose.onNodeWithText("Shrank a little.").assertExists()
        compose.onNodeWithText("Nice colour.").assertExists()
        compose.onNodeWithText("3 reviews").assertExists()
        // Three reviews, one each at 5, 4 and 3 stars, give bars of 1/3, 1/3, 1/3, 0, 0 and an
        // average of (5+4+3)/3 = 4.0.
        compose.onNodeWithText("4.0").assertExists()
        assertEquals(listOf(1f / 3, 1f / 3, 1f / 3, 0f, 0f), bars())
        // The ratings request must be for the product opened, 101.
        assertTrue(server.requests().any { it.startsWith("GET /api/wc/reviews/ratings") && it.contains("product_id=101") })
    }

    @Test
    fun productWithoutRatingsShowsEmptyBars() {
        openReviews(103)
        // There is no review text to wait on here, so the test waits until all five bars exist.
        compose.waitUntil(10_000) { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .fetchSemanticsNodes().size == 5 }

        compose.onNodeWithText("0 reviews").assertExists()
        compose.onNodeWithText("0.0").assertExists()
        // With zero reviews each bar must read 0, not a division result.
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f), bars())
    }

    /** The fill of the five star bars, five stars first. */
    private fun bars(): List<Float> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.ProgressBarRangeInfo].current }

    /** The product screen records the product it shows, then opens the reviews. */
    private fun openReviews(productId: Int) {
        // Fetches the product the same way the product screen would, so the saved entry has the
        // real product shape.
        val product = runBlocking { api.getValue(urls.api_ams_wc_get_product_details!!.apiUrl!! + "/" + productId, emptyMap()) }
        ApiData.instance.addRecentlyViewedProduct(context, product, "")
        scenario = ActivityScenario.launch(HomeActivity::class.java)
        scenario!!.onActivity { it.addFragment(ReviewsFragment(), true) }
        compose.waitForIdle()
    }
}
