/*
 * When invoked, adds a SettingsFragment to the host HomeActivity; if the host is another activity
 * type, the cast throws.
 */
package app.ui.fragments

import app.h.k.l.z.android.ui.activities.HomeActivity
import fragments.SettingsFragment

class HomeActivityOpener(private val fragment: ProfileFragment) :
    Function0<Unit> {
    override fun invoke() {
        (fragment.requireActivity() as HomeActivity).addFragment(
            SettingsFragment(),
            true
        )
    }
}
