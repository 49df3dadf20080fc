/*
 * Handles an auth result. On success it saves the result value, serialized to JSON, as auth
 * cookies. For any non-null result it then fetches the user profile from the configured endpoint
 * in the presenter's view-model scope, authorized with the login token type and access token.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.api.Result
import app.h.k.l.z.android.network.ApiData
import com.google.gson.Gson
import kotlinx.coroutines.launch

class UserProfileObserver(private val fragment: LoginFragment) : Observer<Result<*>?> {
    override fun onChanged(t: Result<*>?) {
        if (t != null) {
            if (t is Result.Success) {
                if (ApiData.instance == null)  ApiData.instance = ApiData()
                ApiData.instance!!.saveAuthCookies(
                    fragment.requireContext(),Gson().toJson(t.value)
                )
            }
            val viewModel = fragment.presenter
            // The !! throws when the profile endpoint is not configured.
            val url = fragment.defaultData.api_version_info?.api_ams_wc_get_user_profile?.apiUrl!!
            val authorization = "${fragment.loginData.token_type} ${fragment.loginData.access_token}"
            viewModel.viewModelScope.launch {
                viewModel.fetchUserProfile(url, authorization)
            }
        }
    }
}
