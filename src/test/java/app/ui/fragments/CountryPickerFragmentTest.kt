/*
 * Checks that CountryPickerFragment, opened with a title, takes its options and current choice
 * from ProductDetailViewModel. It marks the current choice, posts the tapped option to
 * CountryPickerViewModel and removes itself. Both view models come from
 * ViewModelProvider(activity), so the test and the fragment share the same instances.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import androidx.test.core.app.ApplicationProvider
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity

import config.AppConfig

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import store.StoreServer

import viewmodel.CountryPickerViewModel
import viewmodel.ProductDetailViewModel
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class CountryPickerFragmentTest {
    private val server = StoreServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun pickedOptionIsPostedBackAndThePickerCloses() {
        // Set before the activity is built, so its requests go to this test's server.
        AppConfig.baseUrl = server.baseUrl()
        ListScreens.saveStoreData(server, ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The product screen offers the sizes still available, M chosen so far, then opens the picker.
        ViewModelProvider(activity)[ProductDetailViewModel::class.java].images.value = Pair(listOf("S", "M", "L"), "M")
        val picker = CountryPickerFragment()
        picker.arguments = Bundle().apply { putString("title", "Size") }
        activity.addFragment(picker, true)
        idle()

        val rows = activity.findViewById<RecyclerView>(R.id.rv_options)
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_country_name).text.toString() }
        assertEquals(listOf("S", "M", "L"), names)
        // Only the chosen row shows the mark; the others are INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.iv_selected).visibility)
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById<View>(R.id.iv_selected).visibility)

        // Position 2 is "L", so that is the value expected in the shared view model.
        rows.getChildAt(2).performClick()
        idle()

        assertEquals("L", ViewModelProvider(activity)[CountryPickerViewModel::class.java].selectedCountry.value)
        assertTrue(activity.supportFragmentManager.fragments.none { it is CountryPickerFragment })
    }
}
