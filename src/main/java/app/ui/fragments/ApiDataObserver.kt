/*
 * On every change, whatever the Boolean value, reloads the user profile into the fragment and then
 * refreshes its greeting.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import app.h.k.l.z.android.network.ApiData

class ApiDataObserver(private val owner: ProfileFragment) : Observer<Boolean> {
    override fun onChanged(b: Boolean) {
        // Creates the shared ApiData instance on first use.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        owner.userProfile = ApiData.instance!!.getUserProfileData(owner.requireContext())
        owner.updateGreeting()
    }
}
