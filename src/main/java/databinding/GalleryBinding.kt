/*
 * Holds the gallery screen's views under a FrameLayout root: the title bar, the cvCancel card, the
 * thumbnail RecyclerView, and the image ViewPager2 with its TabLayout. All of them are passed in
 * already found, and getRoot returns the frame.
 */
package databinding

import android.widget.FrameLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2

import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.tabs.TabLayout

/**
 * Binding of fragment_gallery: the title bar, the close button, the image pager with its tab
 * dots and the thumbnail strip.
 */
class GalleryBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val cvCancel: CardView,
    val rvAllProductImages: RecyclerView,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
