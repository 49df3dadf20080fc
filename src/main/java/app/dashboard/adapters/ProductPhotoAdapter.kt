/*
 * Shows product photos in a list. Creating a holder inflates the item layout and finds the image
 * and shimmer views, throwing if either is missing. Binding restarts the shimmer, sets the image's
 * aspect ratio from the product settings through a ConstraintSet, and resets the scale type. It
 * then starts an asynchronous Coil load. For a real source, ProductImageLoadListener ends the
 * shimmer on success; an empty source loads the placeholder drawable and ends the shimmer at once.
 * Each image click reports its position and the list it was bound from.
 */
package app.dashboard.adapters

import databinding.ProductPhotoBinding
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Image
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import androidx.viewbinding.ViewBindings
import coil.Coil
import coil.request.ImageRequest
import com.facebook.shimmer.ShimmerFrameLayout

class ProductPhotoAdapter(
    private val context: Context,
    var images: ArrayList<Image>,
    private val defaultData: DefaultData,
    private val onImageClicked: (Int, ArrayList<Image>) -> Unit
) : RecyclerView.Adapter<ProductPhotoAdapter.ProductPhotoViewHolder>() {
    class ProductPhotoViewHolder(val binding: ProductPhotoBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductPhotoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_product_detail_photo, parent, false)
        /**
         * Unlike the lookups below, this cast runs before any child check, so a root of another
         * type fails here with ClassCastException.
         */
        val layout = view as ConstraintLayout
        // id of the child view looked up last, reported when it is missing
        var missingId = R.id.iv_product
        /**
         * missingId advances before each lookup, so the message names the first missing view.
         */
        val image: ImageView? = ViewBindings.findChildViewById(view, R.id.iv_product)
        if (image != null) {
            missingId = R.id.shimmer_view_container
            val shimmerViewContainer: ShimmerFrameLayout? =
                ViewBindings.findChildViewById(view, R.id.shimmer_view_container)
            if (shimmerViewContainer != null) {
                return ProductPhotoViewHolder(
                    ProductPhotoBinding(layout, layout, image, shimmerViewContainer)
                )
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ProductPhotoViewHolder, position: Int) {
        val productImage = images[position]
        // This holds the same list reference, not a copy. It is captured at bind time, so
        // reassigning images later does not change what an already bound row passes on click.
        val tempList = images
        holder.binding.apply {
            // Restarted on every bind because a recycled holder may have had its shimmer hidden by
            // an earlier successful load.
            shimmerViewContainer.visibility = View.VISIBLE
            shimmerViewContainer.startShimmer()

            // The clone, edit and applyTo steps rewrite only the image's ratio on the current
            // layout. A setting such as "4:3" is used as given, while a null or empty setting
            // falls back to "1:1".
            val constraintSet = ConstraintSet().apply {
                clone(layout)
                val imageRatio = defaultData.theme?.app_settings?.product_settings?.image_ratio_on_detail_page
                if (imageRatio == null) {
                    setDimensionRatio(image.id, "1:1")
                } else if (imageRatio.isNotEmpty()) {
                    setDimensionRatio(image.id, imageRatio)
                } else {
                    setDimensionRatio(image.id, "1:1")
                }
                applyTo(layout)
            }

            // Reset each bind because the load listener may have switched this recycled view to
            // CENTER_CROP.
            image.scaleType = ImageView.ScaleType.FIT_CENTER

            if (productImage.src.isEmpty()) {
                // No load listener ends the shimmer here, so it ends at once.
                shimmerViewContainer.stopShimmer()
                shimmerViewContainer.visibility = View.GONE
                image.let {
                    // enqueue returns at once. The drawable is set on the target view when the
                    // request completes.
                    val imageLoader = Coil.imageLoader(it.context)
                    val builder = ImageRequest.Builder(it.context)
                    builder.data(R.drawable.img_placeholder)
                    builder.target(it)
                    imageLoader.enqueue(builder.build())
                }
            } else {
                image.let {
                    val imageLoader = Coil.imageLoader(it.context)
                    val builder = ImageRequest.Builder(it.context)
                    builder.data(productImage.src)
                    builder.target(it)
                    builder.placeholder(R.drawable.img_placeholder)
                    // The listener receives the holder, not the position, and acts only when the
                    // load succeeds.
                    builder.listener(ProductImageLoadListener(holder, defaultData))
                    imageLoader.enqueue(builder.build())
                }

            }

            // The index is the adapter position at bind time, paired with the list captured above.
            image.setOnClickListener(
                ProductPhotoClickListener(
                    onClicked = onImageClicked,
                    index = position,
                    images = tempList
                )
            )
        }
    }
}
