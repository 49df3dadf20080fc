/*
 * Puts the profile screen into guest mode when its step starts. It shows the guest name and clears
 * the stored login state in shared preferences and the shared view model. It then stores empty
 * auth cookies, refreshes HomeActivity and may reset navigation to a login screen. The fragment
 * must be attached, because requireContext and requireActivity throw otherwise; onStepEnd does
 * nothing.
 */
package app.ui.fragments

import utils.SharedPrefsHelper
import androidx.compose.runtime.MutableState
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity
import listeners.StepListener

class GuestLoginStep(
    private val guestName: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val fragment: ProfileFragment
) : StepListener {
    override fun onStepStart() {
        guestName.value = fragment.getString(R.string.guest)
        SharedPrefsHelper.saveBoolean(fragment.requireContext(), "isLoggedIn", false)
        SharedPrefsHelper.removeKey(fragment.requireContext(), "login_data")
        SharedPrefsHelper.removeKey(fragment.requireContext(), "user_profile_data")
        SharedPrefsHelper.removeKey(fragment.requireContext(), "local_billing_data")
        SharedPrefsHelper.removeKey(fragment.requireContext(), "local_shipping_data")
        fragment.sharedViewModel.isLoggedIn.value = false
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        ApiData.saveAuthCookies(fragment.requireContext(), "")
        (fragment.requireActivity() as HomeActivity).refreshLoginState()
        // Send the user to login only when guest browsing is explicitly disabled and the store requires authorization
        val guestBrowsingAllowed = fragment.defaultData.theme?.app_settings?.general_settings?.guest_browsing_allowed_bool
        // A missing setting skips the redirect; for example, a value of 0 with store_authorization
        // 1 redirects, while a value of 1 never does.
        if (guestBrowsingAllowed != null && guestBrowsingAllowed.toInt() != 1 && fragment.defaultData.store_authorization != 0) {
            fragment.sharedViewModel.isLoggedIn.value = false
            (fragment.requireActivity() as HomeActivity).resetNavigation()
            (fragment.requireActivity() as HomeActivity).addFragment(LoginFragment(), true)
        }
        // Set last, whether or not the redirect ran.
        loadingState.value = false
    }

    override fun onStepEnd() {}
}
