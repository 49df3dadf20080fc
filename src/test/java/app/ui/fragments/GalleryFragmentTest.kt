/*
 * Checks that GalleryFragment shows the images its host puts into the activity's
 * ProductDetailViewModel. One check covers a pager and a thumbnail strip with one entry per image.
 * Another covers the selected flags and the strip's alpha following the pager's page. A third
 * covers the images staying in place after the view is detached and attached again. The view model
 * is filled through ViewModelProvider on the host before the fragment is added. A second test uses
 * MainActivity as the host instead.
 */
package app.ui.fragments

import android.content.Context
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Image
import app.h.k.l.z.android.network.models.productDetail.ProductDetailsImageModel
import app.h.k.l.z.android.ui.activities.HomeActivity

import config.AppConfig

import di.ServiceLocator

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import store.StoreServer

import viewmodel.ProductDetailViewModel
import app.ui.fragments.ListScreens.idle

@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {
    private val server = StoreServer.start()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val api = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    private val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }

    @Before
    fun saveDefaultData() {
        AppConfig.baseUrl = server.baseUrl()
        ListScreens.saveStoreData(server, context)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun galleryShowsTheImagesItWasGivenAndFollowsTheSwipedPage() {
        // Distinct product ids give distinct image URLs, so the three entries can be told apart.
        val images = arrayListOf(image(101), image(102), image(103))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The product screen hands its photos over, then opens the gallery.
        ViewModelProvider(activity)[ProductDetailViewModel::class.java].imageDetails.value = ProductDetailsImageModel(0, images)
        val gallery = GalleryFragment()
        activity.addFragment(gallery, true)
        idle()

        val pager = gallery.requireView().findViewById<ViewPager2>(R.id.view_pager)
        val strip = gallery.requireView().findViewById<RecyclerView>(R.id.rv_all_product_images)
        assertEquals(3, pager.adapter?.itemCount)
        assertEquals(3, strip.adapter?.itemCount)
        assertEquals(View.VISIBLE, strip.visibility)
        assertEquals(View.GONE, gallery.requireView().findViewById<View>(R.id.tab_layout).visibility)
        // After the first layout only the first image is marked selected, so the flags read true,
        // false, false.
        assertEquals(listOf(true, false, false), images.map { it.isSelected })

        // Moving to page 2 (the last page) moves the selection there. Thumbnails not on the
        // current page drop to 0.5 alpha and the current one shows at 1.
        pager.currentItem = 2
        idle()
        assertEquals(listOf(false, false, true), images.map { it.isSelected })
        // Reads the strip's children in layout order; this works because all three thumbnails are
        // laid out.
        assertEquals(listOf(0.5f, 0.5f, 1f), (0 until strip.childCount).map { strip.getChildAt(it).alpha })

        // The view is built again (the screen comes back): the images handed over are still there.
        activity.supportFragmentManager.beginTransaction().detach(gallery).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(gallery).commitNow()
        idle()
        // The list that was handed over still holds all three images, so rebuilding the view did
        // not clear it.
        assertEquals(3, images.size)
        assertEquals(3, gallery.requireView().findViewById<ViewPager2>(R.id.view_pager).adapter?.itemCount)
    }

    @Test
    fun anotherHostShowsTheGalleryToo() {
        val host = Robolectric.buildActivity(app.h.k.l.z.android.ui.activities.MainActivity::class.java).setup().get()
        ViewModelProvider(host)[ProductDetailViewModel::class.java].imageDetails.value = ProductDetailsImageModel(0, arrayListOf(image(101), image(102)))
        val gallery = GalleryFragment()
        // Puts the gallery into MainActivity's container in place of whatever it showed, then
        // commits at once.
        host.supportFragmentManager.beginTransaction().replace(R.id.container, gallery).commitNow()
        idle()

        assertEquals(2, gallery.requireView().findViewById<ViewPager2>(R.id.view_pager).adapter?.itemCount)
    }

    /**
     * Both src and medium point at the same /img/ path on the server.
     */
    private fun image(productId: Int) = Image(src = "${server.baseUrl()}/img/$productId.png", medium = "${server.baseUrl()}/img/$productId.png")
}
