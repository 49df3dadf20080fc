/*
 * The action comes from the login state captured at construction, not from the state at tap time.
 */
package app.ui.fragments

import android.view.View

import app.h.k.l.z.android.ui.activities.HomeActivity

/**
 * My Orders' button under the no-orders message: logged in, "Shop now" goes back to the home
 * screen; logged out, "Login" opens the login screen.
 */
class ShopNowClickListener(private val isLoggedIn: Boolean, private val fragment: MyOrdersFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // If the host activity is not HomeActivity, the as? cast gives null and the tap does
        // nothing.
        if (isLoggedIn) {
            (fragment.requireActivity() as? HomeActivity)?.openHomeScreen()
        } else {
            fragment.openFragment(LoginFragment())
        }
    }
}
