package app.ui.fragments

import android.view.View
import androidx.lifecycle.viewModelScope
import app.h.k.l.z.android.network.ApiData
import kotlinx.coroutines.launch
import app.ui.callbacks.DismissCallback
import viewmodel.loadDeleteUser

class AccountDeleteCallback(
    private val fragment: ProfileFragment
) : DismissCallback {

    /**
     * Shows the progress bar, then starts the delete call in viewModelScope, so the request is
     * cancelled when the view model is cleared.
     */
    override fun onConfirmed() {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val loginData = ApiData.getLoginData(fragment.requireContext())

        fragment.binding.progressBar.visibility = View.VISIBLE

        with(fragment.presenter) {
            // toString on a null URL yields the text "null"; the same applies to userId when no
            // profile is stored.
            val url = fragment.defaultData.api_version_info?.api_ams_wc_delete_user?.apiUrl
                .toString()

            if (ApiData.instance == null) {
                ApiData.instance = ApiData()
            }
            val userProfileData = ApiData.getUserProfileData(
                fragment.requireContext()
            )
            val userId = userProfileData?.id.toString()

            // Sent as "<type> <token>"; missing login data yields "null null".
            val token = "${loginData?.token_type} ${loginData?.access_token}"

            // loadDeleteUser hands its three arguments on as the URL, the token and the user id.
            viewModelScope.launch { loadDeleteUser(url, userId, token) }
        }
    }
    
    /**
     * Closing the sheet, by cancel or after the delete button, leaves every state unchanged.
     */
    override fun onDismissed() {
        // no-op
    }
}
