package app.ui.fragments

import android.content.DialogInterface
import androidx.appcompat.app.x_2
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import com.onesignal.core.internal.permissions.AlertDialogPrepromptForAndroidSettings
import dialogs.ContentDialogFragment

/**
 * One click listener shared by several dialogs. type picks the branch, and target must be the
 * matching object or the cast throws ClassCastException.
 */
class DialogClickHandler(
    private val target: Any,
    private val type: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            // Logout: shows the guest greeting, empties the email, marks the fragment logged out
            // and refreshes the host activity's user state.
            0 -> {
                val fragment = target as ProfileFragment
                x_2.q(fragment.requireContext(), "isLoggedIn", false)
                x_2.m(fragment.requireContext(), "login_data")
                x_2.m(fragment.requireContext(), "user_profile_data")
                x_2.m(fragment.requireContext(), "local_billing_data")
                x_2.m(fragment.requireContext(), "local_shipping_data")
                fragment.binding.tvGreeting.text =
                    "${fragment.getString(R.string.hi)} ${fragment.getString(R.string.guest)}"
                fragment.binding.tvEmail.text = ""
                fragment.isLoggedIn = false
                fragment.sharedViewModel.loginState.value = true
                fragment.updateMenuVisibility()
                val apiData = ApiData.getInstance()
                apiData.saveAuthCookies(fragment.requireContext(), "auth_cookies")
                (fragment.requireActivity() as HomeActivity).refreshUserState()
                // When guest browsing is not 1 and store authorization is non-zero, the user is
                // sent to the login screen. If the setting is missing, nothing navigates.
                fragment.defaultData.theme?.app_settings?.general_settings?.guest_browsing_allowed_bool?.let { guestBrowsing ->
                    if (guestBrowsing.toInt() != 1) {
                        if (fragment.defaultData.store_authorization != 0) {
                            fragment.sharedViewModel.storeAuthState.value = false
                            (fragment.requireActivity() as HomeActivity).resetNavigation()
                            (fragment.requireActivity() as HomeActivity).loadFragment(
                                LoginFragment(),
                                true
                            )
                        }
                    }
                }
                // This dismisses fragment.mDialog, not the dialog passed to onClick.
                fragment.mDialog.dismiss()
            }
            1 -> {
                val fragment = target as ContentDialogFragment
                // Rebuilds the content view and reapplies any pending state, so the new view
                // matches it.
                val view = fragment.createContentView(false)
                fragment.dialog?.setContentView(view)
                fragment.pendingState?.let { fragment.applyState(it) }
            }
            else -> {
                // Every other type value lands here, so target must implement this Callback.
                AlertDialogPrepromptForAndroidSettings.b(
                    target as AlertDialogPrepromptForAndroidSettings.Callback,
                    dialog,
                    which
                )
            }
        }
    }
}
