package fragments

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import databinding.HomeActivity2
import titlebar.TitleBarListener
import utils.PriceFormatter
import viewmodel.ProductDetailViewModel

class DashboardFragment : BaseFragment() , TitleBarListener, View.OnClickListener{

    /**
     * Scoped to the host activity, so fragments of that activity share one instance.
     */
    val viewModel: ProductDetailViewModel by activityViewModels()
    var mRecentlyAddedProductLayoutParent: RelativeLayout?=null
    private lateinit var defaultData: DefaultData

    var isRefreshing=false
    
    override fun onSearchDismissed() {
    }
    private fun openProduct(value: Value,tag:String) {

        // A null setting means the web-view option is absent, so the product always opens
        // natively; defaultData is lateinit and must be assigned before this runs, or the read
        // throws.
        if(defaultData.theme?.app_settings?.product_settings?.enable_web_view_interface_bool==null)
        {
            // ApiData.instance may still be null here, so it is created on first use.
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            // The product is recorded as recently viewed before the details screen opens; the
            // web-view path records nothing.
            ApiData.instance!!.addRecentlyViewedProduct(requireContext(),
                value, tag)
            val productDetailsFragment: ProductDetailsFragment = ProductDetailsFragment()
            val bundle = Bundle()
            bundle.putInt("product_id", value.id)
            productDetailsFragment.arguments = bundle
            openFragment(productDetailsFragment)
        }
        else{
            val enable=defaultData.theme?.app_settings?.product_settings?.enable_web_view_interface_bool
            if (enable != null) {
                // The web view is used only when the setting equals 1 and the product has a
                // permalink; any other value, or a null or empty permalink, falls back to the
                // native details screen.
                if ( enable.toInt()== 1&&!value.permalink.isNullOrEmpty()) {
                    val fragment = CustomWebViewFragment()

                    val bundle = Bundle()
                    bundle.putString("url", value.permalink)
                    fragment.arguments = bundle

                    openFragment(fragment)
                } else {
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }
                    ApiData.instance!!.addRecentlyViewedProduct(
                        requireContext(),
                        value,
                        tag
                    )
                    val productDetailsFragment: ProductDetailsFragment = ProductDetailsFragment()
                    val bundle = Bundle()
                    bundle.putInt("product_id", value.id)
                    productDetailsFragment.arguments = bundle
                    openFragment(productDetailsFragment)
                }
            }
        }
    }

    private fun updateCartCount() {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val cartItemCount =
            ApiData.instance!!.getCartProducts(requireContext()).size

        // With no items the badge is hidden, yet the activity still receives "0" so its count
        // resets too.
        if (cartItemCount == 0) {
            (binding as HomeActivity2).cartBadge.update(View.GONE, "$cartItemCount")
            (activity as HomeActivity).setCartCount("" + cartItemCount)
        } else {
            (binding as HomeActivity2).cartBadge.update(View.VISIBLE, "$cartItemCount")
            (activity as HomeActivity).setCartCount("" + cartItemCount)
        }
    }

    override fun onTitleBarAction(action: AMSTitleBar.ButtonType) {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val defaultData = ApiData.instance!!.getDefaultData(requireContext())
        // Taken from default data reloaded on every title bar action, not from the field; true
        // makes the search screen look for products, false for posts.
        isRefreshing =
            defaultData.theme?.app_settings?.product_settings?.show_product_search_bool == 1
        when (action) {
            AMSTitleBar.ButtonType.TITLE_BAR_CART -> {

                openFragment(CartFragment())


            }
            AMSTitleBar.ButtonType.TITLE_BAR_SEARCH -> {
                val fragment = SearchFragment()
                val bundle = Bundle()
                bundle.putBoolean("fromSearch", true)
                if (isRefreshing) {
                    bundle.putBoolean("search_product", true)

                } else {
                    bundle.putBoolean("search_post", true)

                }
                fragment.arguments = bundle
                openFragment(fragment)

            }
            else -> {
            }
        }
    }

    override fun onClick(view: View?) {
        if (view != null) {
            // Without social links configured, taps on every icon do nothing; a missing single
            // link is passed on as an empty string.
            val appSocialLinks = defaultData.theme?.app_settings?.app_social_links
            if (appSocialLinks != null) {
                when (view.id) {
                    R.id.iv_facebook -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.facebook ?: ""
                        )
                    }

                    R.id.iv_twitter -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.twitter ?: ""
                        )
                    }

                    R.id.iv_tumblr -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.tumblr ?: "")
                    }

                    R.id.iv_google -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.google ?: "")
                    }

                    R.id.iv_pinterest -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.pintrest ?: ""
                        )
                    }

                    R.id.iv_instagram -> {
                        PriceFormatter.openSocialLink(
                            requireContext(),
                            appSocialLinks.instagram ?: ""
                        )
                    }

                    R.id.iv_linkedin -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.linkedin ?: "")
                    }

                    R.id.iv_youtube -> {
                        PriceFormatter.openSocialLink(requireContext(), appSocialLinks.youtube ?: "")
                    }
                }
            }
        }
    }
}
