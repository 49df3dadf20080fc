package app.ui.fragments

import android.view.View
import androidx.lifecycle.viewModelScope
import app.h.k.l.z.android.network.ApiData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import listeners.DeleteAccountListener
import viewmodel.DeleteUserLoader
import viewmodel.ProfileViewModel

class AccountDeleteCallback(
    private val fragment: ProfileFragment2
) : DeleteAccountListener {

    /**
     * Shows the progress bar, then starts DeleteUserLoader in viewModelScope, so the request is
     * cancelled when the view model is cleared.
     */
    override fun onDeleteConfirm() {
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        val loginData = ApiData.getLoginData(fragment.requireContext())

        fragment.binding.progressBar.visibility = View.VISIBLE

        with(fragment.viewModel as ProfileViewModel) {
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

            viewModelScope.launch(
                block = DeleteUserLoader(this@with, url, userId, token, null) as suspend CoroutineScope.() -> Unit
            )
        }
    }
    
    /**
     * Cancelling leaves every state unchanged.
     */
    override fun onDeleteCancel() {
        // no-op
    }
}
