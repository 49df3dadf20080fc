/*
 * Forwards each selected ViewPager2 page position to the gallery fragment's selectImage, along
 * with its productImages.
 */
package app.ui.fragments

import androidx.viewpager2.widget.ViewPager2

class PagerPageListener(val fragment: GalleryFragment) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        fragment.selectImage(position, fragment.productImages)
    }
}
