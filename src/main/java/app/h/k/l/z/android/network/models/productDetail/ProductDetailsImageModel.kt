package app.h.k.l.z.android.network.models.productDetail

import app.h.k.l.z.android.network.models.asyncDashboard.Image

/** The product images handed to the gallery, with the position of the tapped one. */
data class ProductDetailsImageModel(
    val selectedImage: Int = 0,
    val imagesList: ArrayList<Image> = ArrayList()
)
