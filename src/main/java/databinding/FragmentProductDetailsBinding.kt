/*
 * Inflates the product-details layout and binds forty-six views plus the cart sheet in one
 * constructor call, looking each up by id with the shared find helper and failing at once on any
 * missing id. The bottom_view child is not stored as a plain view. It is found and handed to
 * ViewCartSheetBinding.bind, so the sheet's own views are bound from that subtree and exposed as
 * bottomView. Two read-only aliases, etQuantity and scrollView, return the same objects as
 * tvProductQuantity and nestedScrollView. The arguments are positional and must stay in the
 * constructor's order.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2

import app.h.k.l.z.android.R
import app.listview.PostListView

import com.appmysite.baselibrary.button.AMSButtonView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.tabs.TabLayout

/**
 * Binding of fragment_product_details (the product screen): title bar, photo pager, prices,
 * stock, rating, descriptions, variations, additional information, SKU, reviews, related
 * products, quantity, add-to-cart button, ad views and the "view cart" sheet.
 */
class FragmentProductDetailsBinding(
    private val rootView: RelativeLayout,
    val amsTitleBar: AMSTitleBar,
    val ivBack: ImageView,
    val ivCart: ImageView,
    val llAdTop: LinearLayout,
    val llAdBottom: LinearLayout,
    val nestedScrollView: NestedScrollView,
    val rlFreePlan: RelativeLayout,
    val viewPager: ViewPager2,
    val tabLayout: TabLayout,
    val tvProductTitle: TextView,
    val tvOldPrice: TextView,
    val tvNewPrice: TextView,
    val tvQuantity: TextView,
    val rbProduct: RatingBar,
    val tvReviewCount: TextView,
    val llRewards: LinearLayout,
    val tvRewards: TextView,
    val webShortDescription: WebView,
    val rvVariations: RecyclerView,
    val viewVariableDescription: View,
    val webVariableDescription: WebView,
    val viewLongDescription: View,
    val webLongDescription: WebView,
    val viewAdditionalInfo: View,
    val llAdditionalInfo: LinearLayout,
    val llAdditionalInfoContainer: LinearLayout,
    val clSku: LinearLayout,
    val tvSkuValue: TextView,
    val viewReviews: View,
    val llReviews: LinearLayout,
    val reviewsTitle: TextView,
    val tvTotalRating: TextView,
    val rbProductRating: RatingBar,
    val tvReviews: TextView,
    val rvReviews: RecyclerView,
    val clSeeAllReviews: LinearLayout,
    val llWriteReview: LinearLayout,
    val viewRelatedProducts: View,
    val llRelatedProducts: LinearLayout,
    val rvRelatedProducts: RecyclerView,
    val productsView: PostListView,
    val llCartCount: LinearLayout,
    val ivSubtractQuantity: ImageView,
    val tvProductQuantity: EditText,
    val ivAddQuantity: ImageView,
    val btnAddCart: AMSButtonView,
    val bottomView: ViewCartSheetBinding
) : ViewBinding {
    // getRoot narrows the return type to RelativeLayout, which Kotlin allows as a covariant
    // override of ViewBinding's View.
    override fun getRoot(): RelativeLayout = rootView

    /** The quantity field, as the click dispatchers name it. */
    val etQuantity: EditText get() = tvProductQuantity

    /** The scrolling content, as the click dispatchers name it. */
    val scrollView: NestedScrollView get() = nestedScrollView

    companion object {
        /**
         * Each call creates a fresh view tree and binding, so calling it twice yields two
         * independent sets of views.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentProductDetailsBinding {
            // attachToRoot is false, so the returned view is this layout's RelativeLayout root,
            // which the cast below requires; passing true would return the parent instead.
            val view = inflater.inflate(R.layout.fragment_product_details, parent, false)
            // The safe call makes attachToParent a no-op when parent is null; attaching happens
            // after inflation, so the returned binding's root is the same either way.
            if (attachToParent) parent?.addView(view)
            // Several names differ from their types: tvProductQuantity is an EditText, clSku and
            // clSeeAllReviews are LinearLayouts, and the view-prefixed entries are bare Views. The
            // find calls take these types from the parameter slots, not from the ids.
            return FragmentProductDetailsBinding(
                view as RelativeLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.iv_back),
                find(view, R.id.iv_cart),
                find(view, R.id.ll_ad_top),
                find(view, R.id.ll_ad_bottom),
                find(view, R.id.nested_scroll_view),
                find(view, R.id.rl_free_plan),
                find(view, R.id.view_pager),
                find(view, R.id.tab_layout),
                find(view, R.id.tv_product_title),
                find(view, R.id.tv_old_price),
                find(view, R.id.tv_new_price),
                find(view, R.id.tv_quantity),
                find(view, R.id.rb_product),
                find(view, R.id.tv_review_count),
                find(view, R.id.ll_rewards),
                find(view, R.id.tv_rewards),
                find(view, R.id.web_short_description),
                find(view, R.id.rv_variations),
                find(view, R.id.view_variable_description),
                find(view, R.id.web_variable_description),
                find(view, R.id.view_long_description),
                find(view, R.id.web_long_description),
                find(view, R.id.view_additional_info),
                find(view, R.id.ll_additional_info),
                find(view, R.id.ll_additional_info_container),
                find(view, R.id.cl_sku),
                find(view, R.id.tv_sku_value),
                find(view, R.id.view_reviews),
                find(view, R.id.ll_reviews),
                find(view, R.id.reviews_title),
                find(view, R.id.tv_total_rating),
                find(view, R.id.rb_product_rating),
                find(view, R.id.tv_reviews),
                find(view, R.id.rv_reviews),
                find(view, R.id.cl_see_all_reviews),
                find(view, R.id.ll_write_review),
                find(view, R.id.view_related_products),
                find(view, R.id.ll_related_products),
                find(view, R.id.rv_related_products),
                find(view, R.id.products_view),
                find(view, R.id.ll_cart_count),
                find(view, R.id.iv_subtract_quantity),
                find(view, R.id.tv_product_quantity),
                find(view, R.id.iv_add_quantity),
                find(view, R.id.btn_add_cart),
                ViewCartSheetBinding.bind(find(view, R.id.bottom_view))
            )
        }

        /**
         * Every lookup above uses this helper, including bottom_view; any absent id aborts the
         * whole inflate with a NullPointerException naming it, so a partly bound result is never
         * returned.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
