package app.ui.fragments

import app.h.k.l.z.android.ui.activities.HomeActivity

class ShowHomeFragmentAction(
    val fragment: ProfileFragment2
) : () -> Unit {
    /**
     * The host activity must be a HomeActivity, or the cast throws.
     */
    override fun invoke() {
        (fragment.requireActivity() as HomeActivity).showFragment(
            ChangePasswordFragment(), true
        )
    }
}
