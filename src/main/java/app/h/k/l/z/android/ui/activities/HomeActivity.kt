package app.h.k.l.z.android.ui.activities

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.h.k.l.z.android.R
import app.h.k.l.z.android.base.BaseActivity
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.CustomProMenus
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.ui.fragments.BlogListFragment
import app.ui.fragments.CustomWebViewFragment
import app.ui.fragments.DashboardFragment
import app.ui.fragments.MenuFragment
import app.ui.fragments.MyOrdersFragment
import app.ui.fragments.PostDetailFragment
import app.ui.fragments.PostListFragment
import app.ui.fragments.ProductDetailFragment
import app.ui.fragments.ProductListFragment

import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener

import config.AppConfig

import utils.PriceFormatter

/**
 * Hosts the app's screens on R.id.container: pushes and pops them and answers the title bar's
 * left button.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The home screen: the dashboard, opened as from the bottom bar (MENU where the theme
        // has a side menu). Every other screen is pushed over it; the extra "screen" "Orders"
        // (the transaction status) opens the orders over it.
        if (savedInstanceState == null) {
            addFragment(DashboardFragment().apply { arguments = Bundle().apply { putBoolean("fromBottom", true) } }, false)
            if (intent.getStringExtra("screen") == "Orders") addFragment(MyOrdersFragment(), true)
        }
    }

    fun addFragment(fragment: Fragment, backStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().add(R.id.container, fragment)
        if (backStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun removeFragment(fragment: Fragment) {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        else supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    fun handleLeftButtonClick(option: AMSTitleBar.TitleBarOptions, fragment: Fragment) {
        if (option == AMSTitleBar.TitleBarOptions.BACK) removeFragment(fragment)
        else if (option == AMSTitleBar.TitleBarOptions.MENU) openMenu()
    }

    /**
     * The screen that opened a web view in its place (PageDetailObserver), kept for that web view.
     */
    private var previousFragment: Fragment? = null

    fun setPreviousFragment(fragment: Fragment) {
        previousFragment = fragment
    }

    /**
     * Whether screens opened from the bottom bar show MENU as their left button: when the store's
     * theme has a side menu.
     */
    fun isMenuEnabled(): Boolean = AppConfig.defaultData?.theme?.app_settings?.menu != null

    /**
     * The cart count the host's cart badge shows, as the screens last reported it.
     */
    var cartCount: String = ""
        private set

    fun updateCartCount(count: String) {
        cartCount = count
    }

    /**
     * Full-screen screens (the gallery) hide the host's navigation and restore it on close: this
     * host shows no navigation bar, so there is nothing to hide.
     */
    fun hideNavigation() {}

    fun restoreNavigation() {}

    /**
     * The free-plan banner's tap: this host has no module menu, so nothing opens.
     */
    fun moduleMenuClick(fragment: Fragment, defaultData: DefaultData) {}

    /**
     * The side menu, over the current screen (MENU buttons, the web view's menu).
     */
    fun openMenu() {
        addFragment(MenuFragment(), true)
    }

    /**
     * The side menu's home row: closes the menu, back to the screen under it.
     */
    fun handleMenuFragment(fragment: MenuFragment) {
        removeFragment(fragment)
    }

    /**
     * The screen a side-menu item opens: a product, post or page by its id, a product category's
     * products, a post category's posts, a post type's listing (rest_base), anything else with a
     * link in the web view; null when the item has none of these.
     */
    fun getFragmentForMenu(menu: CustomProMenus): Fragment? {
        val id = menu.object_id.orEmpty().ifEmpty { menu.individual_selected_item_id.orEmpty() }
        val args = Bundle()
        val fragment = when {
            menu.`object` == "product" && id.isNotEmpty() -> ProductDetailFragment().also {
                // Opened by its id: the product viewed before must not stand in for it.
                ApiData.instance.lastViewedProduct = null
                args.putInt("product_id", id.toIntOrNull() ?: 0)
            }
            menu.`object` == "post" && id.isNotEmpty() -> PostDetailFragment().also {
                args.putString("postId", id)
                args.putString("postTitle", menu.item_name)
            }
            menu.`object` == "page" && id.isNotEmpty() -> PostDetailFragment().also {
                args.putString("pageId", id)
                args.putString("pageTitle", menu.item_name)
            }
            menu.`object` == "product_cat" && id.isNotEmpty() -> ProductListFragment().also {
                // The arguments ProductCategoryFragment gives a category's product list.
                val urls = AppConfig.defaultData?.api_version_info
                val (orderBy, order) = PriceFormatter.getSortOrder(ApiData.getSettingsData(this))
                args.putString("productListTitle", menu.item_name)
                args.putString("product_url", urls?.api_ams_wc_get_search_products?.apiUrl + "?category=" + id + "&category_title=" + menu.item_name)
                args.putString("filter_url", urls?.api_ams_wc_get_product_attributes_and_terms?.apiUrl + "?category=" + id)
                args.putString("order", order)
                args.putString("order_by", orderBy)
                args.putBoolean("is_sticky", true)
            }
            menu.`object` == "category" && id.isNotEmpty() -> PostListFragment().also {
                args.putString("categories", id)
                args.putString("category_title", menu.item_name)
            }
            !menu.rest_base.isNullOrEmpty() -> BlogListFragment().also {
                args.putString("rest_base", menu.rest_base)
                args.putString("postTitle", menu.item_name)
            }
            !menu.web_view_url.isNullOrEmpty() -> CustomWebViewFragment().also { args.putString("url", menu.web_view_url) }
            else -> return null
        }
        fragment.arguments = args
        return fragment
    }

    /**
     * After a logout: this host shows no account state of its own; its screens reread the stored
     * login.
     */
    fun refreshLoginState() {}

    /**
     * Before the login screen opens after a logout: this host has no navigation bar to reset.
     */
    fun resetNavigation() {}

    /**
     * The web view's request to show the top of the host: no host view sits above the screens.
     */
    fun handleTopRequest() {}

    /**
     * The full-screen web view the dashboard opens in its place when it is only a web view.
     */
    var isWebViewOpen = false
    var webViewFragment: Fragment? = null

    /** The screen answering the home web view's title bar (the dashboard's search and cart). */
    var homeTitleBarListener: TitleBarListener? = null
        private set

    fun setTitleBarListener(listener: TitleBarListener) {
        homeTitleBarListener = listener
    }

    /**
     * Whether the host lets the home web view show the home header: this host has no header of
     * its own, so the screen's header is always the one shown.
     */
    fun isHomeHeaderEnabled(): Boolean = true

    companion object {
        /** Shows the dashboard's web view as the home screen, in the dashboard's place. */
        fun showWebViewFragment(activity: HomeActivity, fragment: Fragment) {
            activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    /**
     * Back to the first screen: every pushed screen is popped.
     */
    fun openHomeScreen() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
