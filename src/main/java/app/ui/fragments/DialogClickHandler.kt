/*
 * Performs a logout from the profile screen when the dialog is clicked. It clears the stored
 * session keys, resets the header to the guest greeting, sets both the fragment's and the shared
 * view model's login flag to false, and blanks the auth cookies. It then refreshes the host
 * activity. When guest browsing is off and store_authorization is nonzero, it also resets
 * navigation and opens LoginFragment. All the state it changes lives on the fragment, the
 * preferences or the ApiData singleton.
 */
package app.ui.fragments

import android.content.DialogInterface
import utils.SharedPrefsHelper
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity

/**
 * Click listener of the profile screen's logout dialog (type 0); target must be the
 * ProfileFragment or the cast throws ClassCastException.
 */
class DialogClickHandler(
    private val target: Any,
    private val type: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only type decides what runs; the clicked button index is ignored, and any type other
        // than 0 does nothing.
        when (type) {
            0 -> {
                val fragment = target as ProfileFragment
                SharedPrefsHelper.saveBoolean(fragment.requireContext(), "isLoggedIn", false)
                SharedPrefsHelper.removeKey(fragment.requireContext(), "login_data")
                SharedPrefsHelper.removeKey(fragment.requireContext(), "user_profile_data")
                SharedPrefsHelper.removeKey(fragment.requireContext(), "local_billing_data")
                SharedPrefsHelper.removeKey(fragment.requireContext(), "local_shipping_data")
                fragment.binding.tvUsername.text =
                    "${fragment.getString(R.string.hi)} ${fragment.getString(R.string.guest)}"
                fragment.binding.tvEmail.text = ""
                fragment.isLoggedIn = false
                fragment.sharedViewModel.isLoggedIn.value = false
                fragment.updateMenuVisibility()
                val apiData = ApiData.getInstance()
                // This runs after every preference and flag change above, so refreshLoginState is
                // called only once all of them are done.
                apiData.saveAuthCookies(fragment.requireContext(), "")
                (fragment.requireActivity() as HomeActivity).refreshLoginState()
                // A missing theme, setting or flag skips the redirect, and so does a
                // guest_browsing_allowed_bool of 1 or a store_authorization of 0. For example,
                // flag 0 with store_authorization 1 resets navigation and opens LoginFragment.
                fragment.defaultData.theme?.app_settings?.general_settings?.guest_browsing_allowed_bool?.let { guestBrowsing ->
                    if (guestBrowsing.toInt() != 1) {
                        if (fragment.defaultData.store_authorization != 0) {
                            fragment.sharedViewModel.isLoggedIn.value = false
                            (fragment.requireActivity() as HomeActivity).resetNavigation()
                            (fragment.requireActivity() as HomeActivity).addFragment(
                                LoginFragment(),
                                true
                            )
                        }
                    }
                }
                // Dismissal comes last, so an exception thrown by any step above leaves the dialog
                // open.
                fragment.mDialog.dismiss()
            }
        }
    }
}
