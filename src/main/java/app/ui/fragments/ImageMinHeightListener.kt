/*
 * Once an image request succeeds, sets the view's minimum height to its current width, so it is at
 * least square.
 */
package app.ui.fragments

import android.widget.ImageView

import coil.request.ImageRequest
import coil.request.SuccessResult

class ImageMinHeightListener(val imageView: ImageView) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        imageView.minimumHeight = imageView.width
    }
}
