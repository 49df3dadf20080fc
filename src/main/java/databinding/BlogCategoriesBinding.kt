/*
 * Plain holder of a category cell's views, all filled in by its creator with no lookups of its
 * own; getRoot returns the root typed as View.
 */
package databinding

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.composeview.AmsComposeView
import com.google.android.material.card.MaterialCardView

/**
 * Binding of layout_item_blog_categories: one blog-category cell (background view, image card,
 * name); the root is also the tappable layout.
 */
class BlogCategoriesBinding(
    private val rootView: ConstraintLayout,
    val acvCategoryBg: AmsComposeView,
    val layout: ConstraintLayout,
    val cvImage: MaterialCardView,
    val tvCategory: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView
}
