/*
 * Click callback that picks how to open a product from the fragment's web-view setting. With no
 * setting, a setting other than 1, or a product without a permalink, it records the product as
 * recently viewed and opens the detail screen by product id. With setting 1 and a permalink, it
 * loads the permalink in the web-view screen instead.
 */
package app.ui.fragments

import android.os.Bundle
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value

/**
 * Opens the clicked product.
 */
class ProductClickHandler(private val fragment: CartFragment) : (Value) -> Unit {
    override fun invoke(product: Value) {
        fragment.apply {
            /**
             * Navigate to Product Detail Fragment here
             * Open CustomWebView Fragment when the
             * option in enable web view is on.
             */
            when (defaultData.theme?.app_settings?.product_settings?.enable_web_view_interface_bool) {
                // A null at any step of the settings chain lands here and is treated the same as a
                // disabled web view.
                null -> {
                    // The shared ApiData instance is created on first use so that the
                    // recently-viewed call below has an instance to work on.
                    if (ApiData.instance == null) ApiData.instance = ApiData()
                    ApiData.instance!!.addRecentlyViewedProduct(
                        requireContext(),
                        product, ""
                    )
                    val frag =
                        ProductDetailFragment().apply {
                            arguments = Bundle().apply { putInt("product_id", product.id) }
                        }
                    openFragment(frag)
                }
                else -> {
                    defaultData.theme?.app_settings?.product_settings?.enable_web_view_interface_bool?.let { enabled ->
                        if (enabled.toInt() == 1 && !product.permalink.isNullOrEmpty()) {
                            val frag =
                                CustomWebViewFragment().apply {
                                    arguments = Bundle().apply { putString("url", product.permalink) }
                                }
                            openFragment(frag)
                        } else {
                            // This branch repeats the recently-viewed record and detail navigation
                            // from the null case.
                            if (ApiData.instance == null) ApiData.instance = ApiData()
                            ApiData.instance!!.addRecentlyViewedProduct(
                                requireContext(),
                                product, ""
                            )
                            val frag =
                                ProductDetailFragment().apply {
                                    arguments = Bundle().apply { putInt("product_id", product.id) }
                                }
                            openFragment(frag)
                        }
                    }
                }
            }
        }
    }
}
