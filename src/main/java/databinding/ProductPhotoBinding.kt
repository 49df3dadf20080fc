/*
 * Typed holder for one pager photo's views, all passed in by the caller; root and layout are
 * separate constructor arguments, and getRoot returns only the root.
 */
package databinding

import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

import com.facebook.shimmer.ShimmerFrameLayout

/**
 * Binding of layout_item_product_detail_photo (one photo of the product pager): the photo's
 * constraint layout, the photo and its loading shimmer.
 */
class ProductPhotoBinding(
    private val rootView: ConstraintLayout,
    val layout: ConstraintLayout,
    val image: ImageView,
    val shimmerViewContainer: ShimmerFrameLayout
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
