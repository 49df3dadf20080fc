package app.ui.fragments

import android.content.Context
import androidx.lifecycle.Observer
import app.h.k.l.z.android.network.ApiData

/**
 * Observer that reloads the stored user profile whenever the observed value changes
 * and then updates the menu and the greeting of the owning fragment.
 */
class ApiRefreshObserver(private val owner:ProfileFragment) :Observer<Boolean?> {
    /**
     * This runs on every change, whether the value is true, false or null, and it always marks the
     * owner as logged in.
     */
    override fun onChanged(value:Boolean?) {
        if ((ApiData.Companion).instance == null) {
            ApiData.Companion.instance = ApiData()
        }
        // Throws if the fragment is not attached.
        val context:Context = owner.requireContext()
        owner.userProfile = ApiData.getUserProfileData(context)
        owner.isLoggedIn = true
        owner.updateMenuVisibility()
        owner.updateGreeting()
    }



}
