package app.h.k.l.z.android.ui.activities

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.h.k.l.z.android.R
import app.h.k.l.z.android.base.BaseActivity
import app.h.k.l.z.android.network.models.defaultData.DefaultData

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Hosts the app's screens on R.id.container: pushes and pops them and answers the title bar's
 * left button.
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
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
    }

    /**
     * The screen that opened a web view in its place (PageDetailObserver), kept for that web view.
     */
    private var previousFragment: Fragment? = null

    fun setPreviousFragment(fragment: Fragment) {
        previousFragment = fragment
    }

    /**
     * Whether screens opened from the bottom bar show MENU as their left button: this host has
     * no side menu, so they show none.
     */
    fun isMenuEnabled(): Boolean = false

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
     * The web view's MENU button: this host has no side menu to open.
     */
    fun openMenu() {}

    /**
     * The web view's request to show the top of the host: no host view sits above the screens.
     */
    fun handleTopRequest() {}

    /**
     * Back to the first screen: every pushed screen is popped.
     */
    fun openHomeScreen() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
