/*
 * Typed holder for the product-category screen: the caller passes the already found list view, and
 * getRoot returns the FrameLayout root.
 */
package databinding

import android.widget.FrameLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.custompages.AMSCustomCategoryListView

/**
 * Binding of fragment_product_category: the product-category list.
 */
class ProductCategoryBinding(
    private val rootView: FrameLayout,
    val categoryListView: AMSCustomCategoryListView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
