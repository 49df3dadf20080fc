package app.ui.fragments

import app.h.k.l.z.android.ui.activities.HomeActivity

/**
 * The parent's activity must be HomeActivity, or the cast throws.
 */
class OpenFragmentAction(private val parentFragment: ProfileFragment) : () -> Unit {

    override fun invoke() {
        // It creates the ChatFragment and navigates to it.
        (parentFragment.requireActivity() as HomeActivity).addFragment(
            ChatFragment(),
            true
        )
    }
}
