/*
 * Turns a list of category items into clickable rows. onCreateViewHolder inflates the row layout
 * and builds the binding by hand, finding three required child views in turn and throwing if one
 * is absent. onBindViewHolder fills the name with its HTML markup removed. It then takes the text
 * colour, background and corner radius from the one shared Style, so every row looks the same and
 * only the name and click target change by position.
 */
package app.dashboard.adapters

import databinding.BlogCategoriesBinding
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Style
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import com.appmysite.baselibrary.composeview.AmsComposeView
import com.google.android.material.card.MaterialCardView
import androidx.viewbinding.ViewBindings
import android.view.LayoutInflater
import config.AppConfig

/**
 * context is used only to read display metrics for corner radii. onBlogSelected is not called
 * here; it is handed to each row's click listener.
 */
class BlogCategoriesAdapter(
    private val context: Context,
    private val blogs: List<Value>,
    private val style: Style,
    private val onBlogSelected: (String, String) -> Unit
) :
    RecyclerView.Adapter<BlogCategoriesAdapter.BlogCategoriesViewHolder>() {
    class BlogCategoriesViewHolder(val binding: BlogCategoriesBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogCategoriesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_blog_categories, parent, false)
        // id of the child view looked up last, reported when it is missing
        var missingId = R.id.acv_category_bg
        /**
         * Each level sets missingId before the next lookup, so the exception names the first view
         * not found. For example, if the background view exists but cv_image does not, the message
         * names cv_image.
         */
        val acvCategoryBg: AmsComposeView? = ViewBindings.findChildViewById(view, R.id.acv_category_bg)
        if (acvCategoryBg != null) {
            // The root must be a ConstraintLayout, or this cast fails with ClassCastException
            // instead of the exception below. The same layout is passed as both the binding root
            // and its layout field.
            val layout = view as ConstraintLayout
            missingId = R.id.cv_image
            val cvImage: MaterialCardView? = ViewBindings.findChildViewById(view, R.id.cv_image)
            if (cvImage != null) {
                missingId = R.id.tv_category
                val tvCategory: TextView? = ViewBindings.findChildViewById(view, R.id.tv_category)
                if (tvCategory != null) {
                    return BlogCategoriesViewHolder(
                        BlogCategoriesBinding(layout, acvCategoryBg, layout, cvImage, tvCategory)
                    )
                }
            }
        }
        /**
         * Reached only when one of the three lookups returned null. getResourceName gives the full
         * resource name for that id.
         */
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun getItemCount(): Int {
        return blogs.size
    }

    override fun onBindViewHolder(holder: BlogCategoriesViewHolder, position: Int) {
        holder.binding.apply {
            val categoryModel = blogs[position]
            // fromHtml parses the markup and toString drops styling spans, so "Tips &amp;
            // <b>Tricks</b>" shows as "Tips & Tricks". A null name shows empty text.
            tvCategory.text = Html.fromHtml(categoryModel.name ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

            // The colour object takes priority over the plain colour string. Only the first entry
            // of its colours is used, and a null hex falls back to black. If the object is present
            // but has no colours, the text colour is left alone. parseColor throws
            // IllegalArgumentException for a string it cannot read.
            val data = style.blog_categories_text_color_object?.app_data
            if (data == null) {
                // A row without a colour string keeps its text colour.
                if (!style.blog_categories_text_color.isNullOrEmpty())
                    tvCategory.setTextColor(Color.parseColor(style.blog_categories_text_color?:""))
            } else {
                if (data.colors.isNullOrEmpty().not()) {
                    val color = data.colors.elementAt(0)
                    tvCategory.setTextColor(Color.parseColor(color.hex?:"#000000"))
                }
            }

            // The plain colour string tints the card itself. The object form, when it has colours,
            // is converted by AppConfig.toComposeData and drawn by the compose view instead,
            // leaving the card background untouched. If neither is set, nothing changes.
            val bgColorData = style.blog_categories_bg_color_object?.app_data
            if (bgColorData == null) {
                if(style.blog_categories_bg_color.isNullOrEmpty().not()){
                   cvImage.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(style.blog_categories_bg_color)))
                }
            } else {
                if (bgColorData?.colors.isNullOrEmpty().not()) {
                    val value = AppConfig.toComposeData(bgColorData)
                    acvCategoryBg.setComposeData(value)
                }
            }

            // Dimensions are in dp and converted to pixels, so 10 dp at density 2.0 becomes a 20
            // px radius. Any other shape value, including null, leaves the radius unchanged.
            when(style.blog_categories_shape){
                "round_corner" -> {
                    cvImage.radius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        context.resources?.displayMetrics
                    )
                }
                "sharp_corner" -> {
                    cvImage.radius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0f,
                        context.resources?.displayMetrics
                    )
                }
                "circular_corner" -> {
                    cvImage.radius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        100f,
                        context.resources?.displayMetrics
                    )
                }
            }


            // The listener is attached again on each bind, so a recycled row always carries the
            // item it currently shows.
            layout.setOnClickListener(
                BlogClickListener(0, onBlogSelected, categoryModel)
            )
        }
    }
}
