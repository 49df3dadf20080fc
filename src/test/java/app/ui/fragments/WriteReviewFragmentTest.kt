/*
 * Fills in and submits WriteReviewFragment's compose review form inside HomeActivity, against a
 * local StoreServer. The class builds its own Retrofit client for the server and reads the default
 * data once to learn the API URLs. Before each test it saves the store data and settings and
 * records product 103 as recently viewed; the success test expects the review to land on that
 * product. Each test opens the form through openWriteReview, which keeps the scenario so stop can
 * close it. A refusal is checked by its toast and by no review POST reaching the server; a success
 * is checked by reading the review back through the API.
 */
package app.ui.fragments

import android.content.Context

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

import viewmodel.SharedReviewViewModel
import app.ui.fragments.ListScreens.waitUntil

/** A tall screen, so that the whole form is laid out. */
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner::class)
class WriteReviewFragmentTest {
    /**
     * An empty compose rule launches no activity, so it finds the form's compose content in
     * whichever activity openWriteReview launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Retrofit requires a base URL that ends in a slash, hence the appended one.
     */
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * Blocks while the instance is constructed. Properties initialise in declaration order, so the
     * server above is already running when this call is made.
     */
    private val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
    /**
     * The !! makes construction fail at once if the server's data has no api_version_info.
     */
    private val urls = defaultData.api_version_info!!

    /** The store's data saved as the start leaves it; a guest has opened product 103. */
    @Before
    fun openProduct() {
        AppConfig.baseUrl = server.baseUrl()
        ListScreens.saveStoreData(server, context)
        // Settings and product are fetched from URLs named in api_version_info rather than fixed
        // paths.
        val settings = runBlocking { api.getSettings(urls.api_ams_wc_get_all_settings!!.apiUrl!!, emptyMap()) }
        ApiData.saveSettingsData(context, Gson().toJson(settings))
        val product = runBlocking { api.getValue(urls.api_ams_wc_get_product_details!!.apiUrl!! + "/103", emptyMap()) }
        ApiData.instance.addRecentlyViewedProduct(context, product, "")
    }

    private var scenario: ActivityScenario<HomeActivity>? = null

    /** Closing the screen's activity detaches its compose views from the next test's idling checks. */
    @After
    fun stop() {
        // scenario is still null if a test failed before openWriteReview, hence the safe call.
        scenario?.close()
        server.stop()
    }

    @Test
    fun submittedReviewIsStoredAndListedForTheProduct() {
        val scenario = openWriteReview()

        // Selects four stars, which is checked as a rating of 4f below.
        compose.onNodeWithContentDescription("4 star").performClick()
        fields()[0].performTextInput("Robin")
        fields()[1].performTextInput("robin@example.com")
        fields()[2].performTextInput("Fits well.")
        compose.onNodeWithText("Submit review").performClick()
        // Submission finishes asynchronously, so the test waits for the toast rather than only for
        // compose idling.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Your review has been submitted", ShadowToast.getTextOfLatestToast())
        scenario.onActivity {
            assertEquals(103, ViewModelProvider(it)[SharedReviewViewModel::class.java].reviewedProductId.value)
        }
        // Read back with product_id 103, so the review must have been posted for the product
        // recorded in openProduct.
        val stored = runBlocking { api.getReviews(urls.api_ams_wc_get_product_reviews!!.apiUrl!!, hashMapOf("product_id" to 103), emptyMap()) }
        assertEquals(listOf("Robin" to "Fits well."), stored.map { it.reviewer to it.review })
        assertEquals(4f, stored[0].rating)
    }

    @Test
    fun missingEmailIsRefused() {
        openWriteReview()

        compose.onNodeWithContentDescription("4 star").performClick()
        fields()[0].performTextInput("Robin")
        fields()[2].performTextInput("Fits well.")
        compose.onNodeWithText("Submit review").performClick()
        // Only compose idling is awaited; the toast and the missing POST together show the form
        // was refused before any request.
        compose.waitForIdle()

        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast())
        // Prefix match, so any POST to the reviews path counts, whatever query follows.
        assertFalse(server.requests().any { it.startsWith("POST /api/wc/reviews") })
    }

    @Test
    fun malformedEmailIsRefused() {
        openWriteReview()

        compose.onNodeWithContentDescription("4 star").performClick()
        fields()[0].performTextInput("Robin")
        fields()[1].performTextInput("robin-at-example")
        fields()[2].performTextInput("Fits well.")
        compose.onNodeWithText("Submit review").performClick()
        compose.waitForIdle()

        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast())
        assertFalse(server.requests().any { it.startsWith("POST /api/wc/reviews") })
    }

    @Test
    fun ratingIsRequiredWhenTheStoreRequiresIt() {
        openWriteReview()

        // No star is clicked; the settings saved in openProduct are what make a rating required
        // here.
        fields()[0].performTextInput("Robin")
        fields()[1].performTextInput("robin@example.com")
        fields()[2].performTextInput("Fits well.")
        compose.onNodeWithText("Submit review").performClick()
        compose.waitForIdle()

        assertEquals("Please select a rating", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests().none { it.startsWith("POST /api/wc/reviews") })
    }

    @Test
    fun anEmptyButtonColourStillShowsTheForm() {
        // Writes an empty button_color into theme.base_style of the saved default data before the
        // screen opens; the form must still compose.
        ListScreens.editDefaultData(context) { ListScreens.at(it, "theme", "base_style").addProperty("button_color", "") }
        openWriteReview()

        compose.onNodeWithText("Submit review").assertExists()
    }

    /** Name, email and review text, in that order. */
    private fun fields() = compose.onAllNodes(hasSetTextAction()).let { all -> listOf(all[0], all[1], all[2]) }

    private fun openWriteReview(): ActivityScenario<HomeActivity> {
        val opened = ActivityScenario.launch(HomeActivity::class.java)
        scenario = opened
        // The fragment is added inside onActivity, on the main thread, and compose idling then
        // lets the form lay out.
        opened.onActivity { it.addFragment(WriteReviewFragment(), true) }
        compose.waitForIdle()
        return opened
    }
}
