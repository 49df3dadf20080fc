package app.ui.fragments

import app.h.k.l.z.android.ui.activities.HomeActivity

class HomeActivityOpener(private val fragment: ProfileFragment2) :
    Function0<Unit> {
    /**
     * requireActivity throws if detached, and the cast throws unless the host is a HomeActivity.
     */
    override fun invoke() {
        (fragment.requireActivity() as HomeActivity).openFragment(
            SettingsFragment(),
            true
        )
    }
}
