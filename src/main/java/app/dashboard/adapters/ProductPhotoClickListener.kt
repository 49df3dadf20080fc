/*
 * Binds a click listener to one photo position and passes that index with the whole gallery, so
 * the receiver can open it at that photo.
 */
package app.dashboard.adapters

import android.view.View
import app.h.k.l.z.android.network.models.asyncDashboard.Image

/**
 * A tap on a product photo: reports the photo's index with the whole image list.
 */
class ProductPhotoClickListener(
    private val onClicked: (Int, ArrayList<Image>) -> Unit,
    private val index: Int,
    private val images: ArrayList<Image>
) : View.OnClickListener {
    override fun onClick(v: View) {
        onClicked(index, images)
    }
}
