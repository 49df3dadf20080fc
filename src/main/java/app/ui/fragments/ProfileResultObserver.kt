/*
 * Ends the login flow once the profile request answers. A success is saved as JSON in ApiData.
 * Then any non-null result leaves the login screen: when guests are allowed, HomeActivity restarts
 * as a fresh task; otherwise the view model's isLoggedIn is set and this fragment is removed from
 * HomeActivity.
 */
package app.ui.fragments

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import com.google.gson.Gson

/**
 * Hides the progress bar, stores the profile and
 * leaves the login screen.
 */

internal class ProfileResultObserver(private val fragment: LoginFragment) :
    Observer<Result<*>?> {
    override fun onChanged(t: Result<*>?) {
        fragment.binding.apply {
            // The progress bar hides on every emission, including null and failed results.
            progressBar.visibility = View.GONE
            if (t != null) {
                // Only a success stores profile data. The navigation below runs for any non-null
                // result.
                if (t is Result.Success) {
                    // The ApiData singleton is created on demand before it saves.
                    if (ApiData.instance == null)  ApiData.instance = ApiData()
                    ApiData.instance!!.saveUserProfileData(fragment.requireContext(),Gson().toJson(t.value))
                }

                // isGuestAllowed decides which of the two ways the login screen is left.
                if (fragment.isGuestAllowed) {
                    val activity = fragment.requireActivity()
                    val intent = Intent(activity, HomeActivity::class.java).apply {
                        // NEW_TASK with CLEAR_TASK wipes the back stack, so HomeActivity becomes
                        // the only activity.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    // Without guest access, this sets loggedIn and closes this fragment inside the
                    // host. It throws if the host is not HomeActivity.
                    fragment.viewModel.apply {
                        isLoggedIn.value = true
                        (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
                    }
                }

            }
        }
    }

}
