/*
 * Checks that ticking terms on the filter screen builds the product list's filter query. The test
 * fetches the store's attributes and terms through FilterListCall and places them in the
 * activity's FilterSortViewModel before adding ProductFilterFragment. It then walks the screen's
 * views as ordinary Android views to tick CheckBoxes and tap Apply.
 */
package app.ui.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox

import androidx.lifecycle.ViewModelProvider

import androidx.test.core.app.ApplicationProvider
import app.data.FilterListCall
import app.data.FilterPresenter
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

import viewmodel.FilterSortViewModel
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class ProductFilterFragmentTest {
    private val server = StoreServer.start()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )

    @After
    fun stop() = server.stop()

    @Test
    fun tickedTermsBuildTheFilterQuery() {
        AppConfig.baseUrl = server.baseUrl()
        val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
        val filtersUrl = defaultData.api_version_info!!.api_ams_wc_get_product_attributes_and_terms!!.apiUrl!!
        ListScreens.saveStoreData(server, ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val filterSort = ViewModelProvider(activity)[FilterSortViewModel::class.java]
        // The product list keeps the store's filters in the shared view model, then opens the filter screen.
        filterSort.filterResponses.addAll(runBlocking { FilterListCall(FilterPresenter(api), filtersUrl).call() })
        activity.addFragment(ProductFilterFragment(), true)
        idle()

        val root = activity.findViewById<ViewGroup>(R.id.filter_compose_view)
        // The checkboxes come in the order views() walks them: each attribute's terms, colors
        // before sizes.
        assertEquals(listOf("Red", "Blue", "Black", "M", "L"), views(root).filterIsInstance<CheckBox>().map { it.text.toString() })
        tick(root, "Red")
        tick(root, "Black")
        tick(root, "M")
        views(root).filterIsInstance<Button>().first { it.text.toString() == "Apply" }.performClick()
        idle()

        // Ticked terms are grouped by attribute: term ids of one attribute are joined by commas
        // under a single filter key, and each attribute adds its own &filter part, here two colors
        // and one size. Apply also closes the filter screen.
        assertEquals("&filter[pa_color]=21,23&filter[pa_size]=32", filterSort.filterUrlLiveData.value?.first)
        assertTrue(activity.supportFragmentManager.fragments.none { it is ProductFilterFragment })
    }

    private fun tick(root: View, label: String) =
        views(root).filterIsInstance<CheckBox>().first { it.text.toString() == label }.performClick()

    /**
     * Builds a depth-first list of a view and all its descendants, each parent before its
     * children, in child order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
