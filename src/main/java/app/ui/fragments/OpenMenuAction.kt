/*
 * Click action that asks the profile fragment to open a fresh MyOrdersFragment.
 */
package app.ui.fragments

class OpenMenuAction(
    val host: ProfileFragment
) : Function0<Unit> {
    override fun invoke() {
        val fragment = MyOrdersFragment()
        host.openFragment(fragment)
    }
}
