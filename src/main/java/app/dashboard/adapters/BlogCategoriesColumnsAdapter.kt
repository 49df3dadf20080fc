/*
 * Builds the column-style category cells the same way the row adapter does, but inflates
 * layout_item_blog_categories_columns_1 into its own binding class. Creating a cell checks for the
 * background compose view, the image card and the name label in that order, and throws when one is
 * missing. Binding shows the name without markup, then styles every cell from the single shared
 * Style: text colour, then background, then corner radius. Finally it sets a click listener
 * carrying the item.
 */
package app.dashboard.adapters

import databinding.BlogCategoriesColumnsBinding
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
 * The item count follows blogs.size. Style is read again on every bind, so all cells share one
 * look. onBlogSelected is only passed on to the click listeners.
 */
class BlogCategoriesColumnsAdapter(
    private val context: Context,
    private val blogs: List<Value>,
    private val style: Style,
    private val onBlogSelected: (String, String) -> Unit
) :
    RecyclerView.Adapter<BlogCategoriesColumnsAdapter.BlogCategoriesColumnsViewHolder>() {
    class BlogCategoriesColumnsViewHolder(val binding: BlogCategoriesColumnsBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogCategoriesColumnsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_blog_categories_columns_1, parent, false)
        // id of the child view looked up last, reported when it is missing
        var missingId = R.id.acv_category_bg
        /**
         * missingId moves forward before each lookup, so the thrown message names the first child
         * view that could not be found.
         */
        val acvCategoryBg: AmsComposeView? = ViewBindings.findChildViewById(view, R.id.acv_category_bg)
        if (acvCategoryBg != null) {
            // The cast runs only after the first child is found. A root of another type throws
            // ClassCastException here. The root is passed twice, as the binding root and as the
            // layout field.
            val layout = view as ConstraintLayout
            missingId = R.id.cv_image
            val cvImage: MaterialCardView? = ViewBindings.findChildViewById(view, R.id.cv_image)
            if (cvImage != null) {
                missingId = R.id.tv_category
                val tvCategory: TextView? = ViewBindings.findChildViewById(view, R.id.tv_category)
                if (tvCategory != null) {
                    return BlogCategoriesColumnsViewHolder(
                        BlogCategoriesColumnsBinding(layout, acvCategoryBg, layout, cvImage, tvCategory)
                    )
                }
            }
        }
        /**
         * Reached only when a lookup returned null. The id is turned into its full resource name
         * for the message.
         */
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun getItemCount(): Int {
        return blogs.size
    }

    override fun onBindViewHolder(holder: BlogCategoriesColumnsViewHolder, position: Int) {
        holder.binding.apply {
            val categoryModel = blogs[position]
            // Entities and tags are resolved and styling is dropped, so "A &amp; B" displays "A &
            // B". A null name gives an empty label.
            tvCategory.text = Html.fromHtml(categoryModel.name ?: "", Html.FROM_HTML_MODE_LEGACY).toString()

            // The colour object is checked first. When it is present, only its first colour
            // counts, with black for a null hex. An empty colours list leaves the label colour
            // unchanged. An unparseable string makes parseColor throw IllegalArgumentException.
            val data = style.blog_categories_text_color_object?.app_data
            if (data == null) {
                // A cell without a colour string keeps its text colour.
                if (!style.blog_categories_text_color.isNullOrEmpty())
                    tvCategory.setTextColor(Color.parseColor(style.blog_categories_text_color?:""))
            } else {
                if (data.colors.isNullOrEmpty().not()) {
                    val color = data.colors.elementAt(0)
                    tvCategory.setTextColor(Color.parseColor(color.hex?:"#000000"))
                }
            }

            // Without the object, a non-empty colour string is applied to the card. With an object
            // that has colours, the composed data goes to the compose view and the card keeps its
            // background.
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

            // Radius values are dp converted through display metrics; for example, 100 dp at
            // density 3.0 is 300 px. An unlisted or null shape keeps the card's current radius.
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


            // The listener is rebuilt on each bind, so a recycled cell reports the item at its
            // current position.
            layout.setOnClickListener(
                BlogClickListener(0, onBlogSelected, categoryModel)
            )
        }
    }
}
