/*
 * A Coil request listener: when the image loads, it stops and hides the holder's shimmer. If the
 * product settings flag equals 1, it switches the image to center-crop. Only onSuccess is
 * overridden, so an error or a cancel leaves the shimmer as it is.
 */
package app.dashboard.adapters

import app.h.k.l.z.android.network.models.defaultData.DefaultData
import android.view.View
import android.widget.ImageView
import coil.request.ImageRequest
import coil.request.SuccessResult

class ProductImageLoadListener(
    private val holder: ProductPhotoAdapter.ProductPhotoViewHolder,
    private val defaultData: DefaultData,
) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        holder.binding.apply {
            shimmerViewContainer.stopShimmer()
            shimmerViewContainer.visibility = View.GONE

            // Null anywhere in the chain, or any other value, keeps the FIT_CENTER scale set
            // during bind.
            if (defaultData.theme?.app_settings?.product_settings?.show_center_crop_images_on_detail_page?.toInt() == 1) {
                image.scaleType = ImageView.ScaleType.CENTER_CROP
            }

        }
    }
}
