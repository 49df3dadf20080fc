package app.ui.fragments

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CouponModelElement
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import config.AppConfig
import utils.SharedPrefsHelper
import com.google.gson.Gson
import utils.PriceFormatter
import com.appmysite.baselibrary.button.AMSButtonView
import databinding.FragmentCartBinding
import kotlinx.coroutines.launch
import viewmodel.ApplyCouponViewModel
import viewmodel.CheckCouponBlock
import viewmodel.CountryPickerViewModel

/**
 * One listener serves four screens. actionId picks the branch, and receiver and payload are cast
 * to the types that branch expects, so a mismatched pairing throws ClassCastException on click.
 */
class ClickActionListener(
    private val receiver: BaseFragment<*, *, *>,
    private val payload: Any,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                val fragment = receiver as CartFragment
                val couponView = payload as AMSButtonView
                // Empty input shows the add_coupon string and makes no request.
                if ((fragment.binding as FragmentCartBinding).couponInput.text.toString().length > 0) {
                    // Coupons already applied with the entered code
                    val matchingCoupons = fragment.couponAdapter.coupons.filter { coupon: CouponModelElement ->
                        coupon.code == (fragment.binding as FragmentCartBinding).couponInput.text.toString()
                    }
                    // A lookup starts only when no coupon in the adapter's list has exactly this
                    // code. Otherwise the user is told it is already applied.
                    if (matchingCoupons.isEmpty()) {
                        val viewModel = fragment.viewModel as ApplyCouponViewModel
                        val apiUrl = AppConfig.defaultData?.api_version_info?.api_ams_wc_get_coupon?.apiUrl
                        // The coupon endpoint must be present in AppConfig default data, or !!
                        // throws. The URL is the endpoint, "/", then the trimmed code, so input "
                        // SAVE10 " gives endpoint + "/SAVE10".
                        val url = StringBuilder().append(apiUrl!!).append('/')
                            .append((fragment.binding as FragmentCartBinding).couponInput.text.toString().trim())
                            .toString()
                        viewModel.viewModelScope.launch { CheckCouponBlock(viewModel, url)() }
                    } else {
                        fragment.showMessage("Coupon Already Applied")
                    }
                } else {
                    val message = couponView.resources.getString(R.string.add_coupon)
                    fragment.showMessage(message)
                }
            }
            1 -> {
                val fragment = receiver as DashboardFragment
                val blogItem = payload as DashboardDataItem
                val postListFragment = PostListFragment()
                val bundle = Bundle()
                // The label is decoded from HTML to plain text for the title. A null label gives
                // an empty title.
                bundle.putString("postTitle", Html.fromHtml(blogItem.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString())
                bundle.putBoolean("is_sticky", true)
                postListFragment.arguments = bundle
                fragment.openFragment(postListFragment)
            }
            2 -> {
                val fragment = receiver as ProductDetailFragment
                val relatedProduct = payload as Value
                // The shared ApiData instance is created on first use, so the product is never
                // recorded against null.
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                val apiData = ApiData.instance!!
                // The product is saved before the new detail screen opens. That screen receives
                // only the id.
                apiData.addRecentlyViewedProduct(fragment.requireContext(), relatedProduct, "")
                val productFragment = ProductDetailFragment()
                val bundle = Bundle()
                bundle.putInt("product_id", relatedProduct.id)
                productFragment.arguments = bundle
                fragment.openFragment(productFragment)
            }
            3 -> {
                // A dashboard product (tile, card or list item) opens its detail screen, or its
                // web page where the store's product settings ask for the web view.
                val fragment = receiver as DashboardFragment
                fragment.openProduct(payload as Value, "")
            }
            4 -> {
                // A dashboard product section's "more" lists the section's kind of products:
                // featured, on sale, or all of them, sorted as the store's settings say.
                val fragment = receiver as DashboardFragment
                val section = payload as DashboardDataItem
                val query = when (section.item_type) {
                    "featured_products" -> "?featured=1"
                    "sale_products" -> "?on_sale=1"
                    else -> ""
                }
                val (orderBy, order) = PriceFormatter.getSortOrder(ApiData.getSettingsData(fragment.requireContext()))
                val productListFragment = ProductListFragment()
                val bundle = Bundle()
                bundle.putString("productListTitle", Html.fromHtml(section.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString())
                bundle.putString("product_url", "${fragment.defaultData.api_version_info?.api_ams_wc_get_search_products?.apiUrl}$query")
                bundle.putString("filter_url", "${fragment.defaultData.api_version_info?.api_ams_wc_get_product_attributes_and_terms?.apiUrl}")
                bundle.putString("order", order)
                bundle.putString("order_by", orderBy)
                productListFragment.arguments = bundle
                fragment.openFragment(productListFragment)
            }
            5 -> {
                // The dashboard pages' "more" lists every page of the section: the pages are left
                // in the "more_pages" preference, which the pages screen reads with
                // open_more_pages.
                val fragment = receiver as DashboardFragment
                val section = payload as DashboardDataItem
                SharedPrefsHelper.saveString(fragment.requireContext(), "more_pages", Gson().toJson(section.value ?: emptyList<Value>()))
                val pageListFragment = PageListFragment()
                val bundle = Bundle()
                bundle.putBoolean("open_more_pages", true)
                bundle.putString("postTitle", Html.fromHtml(section.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString())
                pageListFragment.arguments = bundle
                fragment.openFragment(pageListFragment)
            }
            6 -> {
                // The dashboard blog categories' "more" lists all the blog categories.
                val fragment = receiver as DashboardFragment
                val section = payload as DashboardDataItem
                val categoriesFragment = CategoryListFragment()
                val bundle = Bundle()
                bundle.putString("postTitle", Html.fromHtml(section.label ?: "", Html.FROM_HTML_MODE_LEGACY).toString())
                categoriesFragment.arguments = bundle
                fragment.openFragment(categoriesFragment)
            }
            else -> {
                // This branch handles every actionId other than 0 to 6.
                val fragment = receiver as CountryPickerFragment
                val countryNameTextView = payload as TextView
                val viewModel: CountryPickerViewModel = fragment.countryViewModel
                // The country is published to selectedCountry before the picker is removed.
                viewModel.selectedCountry.value = countryNameTextView.text.toString()
                (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
            }
        }
    }
}
