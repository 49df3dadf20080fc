/*
 * Callback that adds a ChangePasswordFragment to the hosting activity, which must be a
 * HomeActivity or the cast throws.
 */
package app.ui.fragments

import app.h.k.l.z.android.ui.activities.HomeActivity

class ShowHomeFragmentAction(
    val fragment: ProfileFragment
) : () -> Unit {
    override fun invoke() {
        (fragment.requireActivity() as HomeActivity).addFragment(
            ChangePasswordFragment(), true
        )
    }
}
