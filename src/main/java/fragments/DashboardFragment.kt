package fragments

import android.app.Application
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.asyncDashboard.DashboardDataItem
import app.h.k.l.z.android.network.models.asyncDashboard.Value
import app.h.k.l.z.android.network.models.cart.CartProductItem
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.settings.SettingsData

import com.appmysite.baselibrary.composeview.AmsComposeView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import adapters.BlogBannerAdapter
import app.api.ApiService
import app.viewmodel.BaseFragment
import base.BaseRepository
import app.viewmodel.ListCallback
import compose.parseAppData
import databinding.FragmentHomeBinding
import listeners.TitleBarListener
import provider.ApiProvider
import app.data.HomeRepository
import utils.badgeValues
import utils.formatPrice
import utils.priceValues
import viewmodel.DashboardViewModel
import viewmodel.ProductDetailViewModel

class DashboardFragment : BaseFragment(),
    TitleBarListener, View.OnClickListener {

    override fun getViewModelClass(): Class<DashboardViewModel> = DashboardViewModel::class.java

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): ViewBinding = FragmentHomeBinding.inflate(inflater, parent, false)

    override fun provideApplication(): Application = requireActivity().application
    override fun createRepository(): BaseRepository =
        HomeRepository(ApiProvider.create(apiClient) as ApiService)
    override fun onSetup() {

    }

    lateinit var defaultData: DefaultData
    private lateinit var blogs: ListCallback<Value>
    private lateinit var cartItems: ListCallback<CartProductItem>
    private var parentLayout: RelativeLayout? = null
    private var mRecentlyAddedProductLayoutParent: RelativeLayout? = null
    private var showRating: Boolean = false
    private var isRefreshing = false
    /**
     * activityViewModels shares this instance with the host activity and its other fragments.
     */
    private val viewModel: ProductDetailViewModel by activityViewModels()
    private var currentValue: String = ""

    companion object {
        private const val DEFAULT_VALUE = 0
        private fun updateCart(tabsFragment: DashboardFragment, value: Value, quantity: Int) {
            // ApiData.instance is created on demand before each static ApiData call in this
            // method.
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            // existingIndex is -1 when no cart entry has the same id as value.
            var existingIndex = ApiData.getCartProducts(tabsFragment.requireContext()).indexOfFirst {
                it.value?.id == value.id
            }
            // A quantity of DEFAULT_VALUE (0) removes the entry, and the early return skips the
            // add-or-update path and the second updateCartCount call.
            if (quantity == DEFAULT_VALUE) {
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                ApiData.removeCartProduct(existingIndex, tabsFragment.requireContext())
                tabsFragment.updateCartCount()
                return
            }
            // An existing entry only gets its quantity changed; its name, prices and image are
            // kept as first stored.
            if (existingIndex >= 0) {
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                ApiData.updateCartQuantity(
                    tabsFragment.requireContext(),
                    value.id,
                    quantity.toString()
                )
            } else {
                val cartItem = CartProductItem()
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                val storeDetail: SettingsData? = ApiData.getSettingsData(
                    tabsFragment.requireContext()
                )
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                val defaults = ApiData.getDefaultData(tabsFragment.requireContext())
                // first is formatted as the old price and second as the current price.
                val prices = value.priceValues(defaults)
                cartItem.name = value.name.toString()
                cartItem.oldPrice =
                    prices.first.formatPrice(
                        storeDetail!!,
                        Html.fromHtml(
                            defaults.currency_symbol ?: "",
                            Html.FROM_HTML_MODE_COMPACT
                        ).toString()
                    )
                cartItem.price =
                    prices.second.formatPrice(
                        storeDetail,
                        Html.fromHtml(
                            defaults.currency_symbol ?: "",
                            Html.FROM_HTML_MODE_COMPACT
                        ).toString()
                    )
                cartItem.quantity = quantity.toString()
                // Falls back to an empty URL when there are no images or the first one has no
                // medium size.
                cartItem.imageUrl =
                    if (value.images.isNullOrEmpty()) "" else value.images?.get(0)?.medium.orEmpty()
                cartItem.id = value.id
                cartItem.points = 0
                cartItem.stockStatus = value.stock_status
                cartItem.value = value
                cartItem.onSale = value.on_sale
                cartItem.originalProduct = value
                if (ApiData.instance == null) {
                    ApiData.instance = ApiData()
                }
                ApiData.addCartProduct(tabsFragment.requireContext(), cartItem)
            }
            tabsFragment.updateCartCount()
        }

        private fun bindDiscountBadge(
            tabsFragment: DashboardFragment,
            value: Value,
            discountBadge: CardView,
            discountText: TextView
        ) {
            // The !! chain only runs when on_sale is true, because && short-circuits; a missing
            // theme setting then throws.
            if (value.on_sale && tabsFragment.defaultData.theme?.app_settings?.product_settings?.enable_discount_badge!! == 1) {
                // Show badge
                discountBadge.visibility = View.VISIBLE

                // Fetch badge info
                val (percentage, bgColor, textColor) =
                    value.badgeValues(tabsFragment.defaultData)

                // Set badge background color
                discountBadge.background.setTint(Color.parseColor(bgColor))

                // Set text content
                if (tabsFragment.defaultData.theme?.app_settings?.product_settings?.show_discount_percentage_bool!! == 1) {
                    discountText.text = "%"
                    if (textColor.isNotEmpty()) discountText.setTextColor(Color.parseColor(textColor))
                } else if (percentage.isNotEmpty() && percentage.toInt() != 0) {
                    if (textColor.isNotEmpty()) discountText.setTextColor(Color.parseColor(textColor))
                    discountText.text = "$percentage%"
                } else {
                    discountText.text = "%"
                    if (textColor.isNotEmpty()) discountText.setTextColor(Color.parseColor(textColor))
                }
            } else {
                // Hide badge
                discountBadge.visibility = View.GONE
            }
        }
    }

    fun bindBlogBanner(sectionItem: DashboardDataItem) {
        val root = inflateSectionView(R.layout.layout_blog_banner)
        val rlParent: RelativeLayout = root.findViewById(R.id.rl_parent)
        val background: AmsComposeView = root.findViewById(R.id.acv_blog_banner_background)
        val headerLabel: TextView = root.findViewById(R.id.tv_header_label)
        val cvMoreInfo: CardView = root.findViewById(R.id.cv_more_info)
        val ivMoreInfo: ImageView = root.findViewById(R.id.iv_more_info)
        val blogBanner: ViewPager2 = root.findViewById(R.id.view_pager)
        val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)

        // An empty section is hidden, but binding still continues and the adapter gets an empty
        // list.
        if (sectionItem.value.isNullOrEmpty()) {
            rlParent.visibility = View.GONE
        }

        // The color object, when present, takes precedence over the plain hex string.
        if (sectionItem.style.section_bg_color_object == null) {
            if (!sectionItem.style.section_bg_color.isNullOrEmpty())
                rlParent.setBackgroundColor(Color.parseColor(sectionItem.style.section_bg_color))
        } else {
            // Set background color value
            background.a(sectionItem.style.section_bg_color_object.app_data.parseAppData())
        }

        headerLabel.text = Html.fromHtml(
            (sectionItem.label ?: ""),
            Html.FROM_HTML_MODE_LEGACY
        ).toString()

        // set header label color
        if (sectionItem.style.section_heading_color_object?.app_data == null)
            headerLabel.setTextColor(Color.parseColor(sectionItem.style.section_heading_color))
        else if (sectionItem.style.section_heading_color_object.app_data.colors?.isNotEmpty() == true)
            headerLabel.setTextColor(
                Color.parseColor(
                    sectionItem.style.section_heading_color_object.app_data.colors[0].hex ?: "#000000"
                )
            )

        // set icon tint for view all
        if (sectionItem.style.section_button_text_color_object?.app_data == null) {
            ivMoreInfo.imageTintList =
                ColorStateList.valueOf(Color.parseColor(sectionItem.style.section_button_text_color))
        } else if (sectionItem.style.section_button_text_color_object.app_data.colors?.isNotEmpty() == true)
            ivMoreInfo.imageTintList =
                ColorStateList.valueOf(Color.parseColor(sectionItem.style.section_button_text_color_object.app_data.colors[0].hex ?: "#000000"))

        if (sectionItem.style.section_button_color_object?.app_data == null)
            cvMoreInfo.setCardBackgroundColor(Color.parseColor(sectionItem.style.section_button_color ?: "#FFFFFF"))
        else if (sectionItem.style.section_button_color_object.app_data.colors?.isNotEmpty() == true)
            cvMoreInfo.setCardBackgroundColor(
                Color.parseColor(sectionItem.style.section_button_color_object.app_data.colors[0].hex ?: "#FFFFFF")
            )

        val bannerAdapter = BlogBannerAdapter(sectionItem.value ?: ArrayList()) { post ->
            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            // Posts open either as a web page by link or as a native detail screen by id and
            // title.
            if (ApiData.isWebViewInterfaceEnabled(defaultData)) {
                val webViewFragment = WebViewFragment().apply {
                    arguments = Bundle().apply {
                        putString("url", post.link)
                    }
                }
                openFragment(webViewFragment)
            } else {
                val bannerFragment = PostDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString("postId", post.id.toString())
                        putString("postTitle", post.title.rendered)
                        putBoolean("fromPost", true)
                    }
                }
                openFragment(bannerFragment)
            }
        }
        blogBanner.adapter = bannerAdapter

        // Size the background to the section once it has been laid out
        blogBanner.post {
            val params = background.layoutParams
            params.height = rlParent.height
            background.layoutParams = params
        }
        // The empty tab callback leaves the tabs without text, so they act as a page indicator.
        // attach() needs the pager adapter set, which is why it comes after the adapter is
        // assigned.
        TabLayoutMediator(tabLayout, blogBanner) { _, _ -> }.attach()

        cvMoreInfo.setOnClickListener(MoreInfoClickListener(this, 3))

        addSeparatorView()
    }

}
