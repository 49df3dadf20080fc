/*
 * Checks that the sort sheet, given the store's own sort labels, marks the store's default order,
 * reports the option that is tapped and then closes. The test fetches the default data and then
 * the settings from a local StoreServer through the ServiceLocator API, and saves the settings
 * through ApiData. It then builds a HomeActivity. Before showing the dialog, it hands the dialog
 * its options, a label-to-option map and a listener. The radio buttons are found by walking the
 * dialog's view tree.
 */
package app.ui.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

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
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class FilterSortDialogTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, and stop
     * shuts that server down afterwards.
     */
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Retrofit needs a base URL that ends in "/", so one is appended to the server's address.
     */
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )

    @After
    fun stop() = server.stop()

    @Test
    fun sortSheetReportsTheChosenOrder() {
        AppConfig.baseUrl = server.baseUrl()
        val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
        // The settings URL is read from the default data, so getDefaultData must run first. Each
        // !! makes the test fail at once if any step of that path is missing.
        val settings = runBlocking { api.getSettings(defaultData.api_version_info!!.api_ams_wc_get_all_settings!!.apiUrl!!, emptyMap()) }
        ApiData.saveSettingsData(context, Gson().toJson(settings))
        // The sort labels come from the catalog orderby setting. first throws if the settings hold
        // no entry with that id.
        val labels = settings.first { it.id == "woocommerce_default_catalog_orderby" }.options
        ListScreens.saveStoreData(server, context)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        // The product list offers the store's sort labels, none applied yet.
        val dialog = FilterSortDialog()
        dialog.options = FilterData().apply {
            // Each SortOption takes its position in this list as its index (price is 0, price_desc
            // is 5), and false leaves every option unapplied.
            items = listOf(labels.price, labels.date, labels.rating, labels.popularity, labels.menu_order, labels.price_desc)
                .mapIndexed { index, label -> SortOption(label, index, false) }
        }
        // Every option is put into sortMap under its label before the sheet is shown. If two
        // options shared a label, only the last one would remain.
        for (item in dialog.options?.items!!) dialog.sortMap[item.label] = item
        val chosen = arrayListOf<String>()
        dialog.listener = object : SortListener {
            override fun onSortSelected(item: String) {
                chosen.add(item)
            }
        }
        dialog.show(activity.supportFragmentManager, dialog.tag)
        // Runs the paused main looper so that the show transaction commits and the dialog's view
        // is built.
        idle()

        val choices = views(dialog.requireView()).filterIsInstance<RadioButton>()
        assertEquals(6, choices.size)
        // The store's default order (by latest) is marked while none is applied.
        assertEquals(listOf("Sort by latest"), choices.filter { it.isChecked }.map { it.text.toString() })

        // first throws if no radio button carries this text, which also fails the test.
        choices.first { it.text.toString() == "Sort by price: high to low" }.performClick()
        idle()

        assertEquals(listOf("Sort by price: high to low"), chosen)
        // After a choice, no FilterSortDialog is left in the fragment manager, which shows the
        // sheet dismissed itself.
        assertTrue(activity.supportFragmentManager.fragments.none { it is FilterSortDialog })
    }

    /**
     * Walks the tree depth-first, putting each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
