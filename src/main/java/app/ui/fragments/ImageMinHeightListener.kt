package app.ui.fragments

import android.widget.ImageView

class ImageMinHeightListener(val imageView: ImageView) : y6.f_2.b_2 {
    override fun a(request: y6.f_2, result: y6.o_2) {
        // Minimum height follows the current width, so the image is never shorter than it is wide.
        imageView.minimumHeight = imageView.width
    }
}
