/*
 * Binds a fixed list of dashboard categories to grid cells inflated from
 * layout_item_product_category. The name is decoded once per bind and sent to the callback
 * together with the category's integer id.
 */
package app.dashboard.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Style
import app.h.k.l.z.android.network.models.asyncDashboard.Value

import extensions.loadImage

/**
 * The dashboard's product-category grid: one cell per category with its image and name; a tap
 * hands the category's id and name to onCategorySelected.
 */
class ProductCategoryAdapter(
    private val context: Context,
    private val categories: List<Value>,
    private val style: Style,
    private val onCategorySelected: (Int, String) -> Unit
) : RecyclerView.Adapter<ProductCategoryAdapter.CategoryViewHolder>() {

    /**
     * Finds the image and name views once per holder.
     */
    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivCategory: ImageView = view.findViewById(R.id.iv_category)
        val tvCategory: TextView = view.findViewById(R.id.tv_category)
    }

    /**
     * Inflates with the constructor's context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_product_category, parent, false))

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        // Skips loading for a null or empty image_src and leaves the current image in place.
        if (!category.image_src.isNullOrEmpty()) holder.ivCategory.loadImage(category.image_src)
        // Decodes HTML entities once, so both the text and the callback get "Toys & Games", not
        // "Toys &amp; Games". A null name gives an empty string.
        val name = Html.fromHtml(category.name ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
        holder.tvCategory.text = name
        // The callback receives the same decoded name that is shown.
        holder.itemView.setOnClickListener { onCategorySelected(category.id, name) }
    }
}
