/*
 * Decides, when the init-data request reports back, whether the host fragment can reuse cached
 * default data or must fetch it again. On success the stored init timestamp is compared with the
 * incoming init_updated_at. A match with non-empty cached default_data goes straight to
 * onDataLoaded, and any other case stores the new timestamp and calls fetchDefaultData.
 */
package app.ui.fragments

import utils.SharedPrefsHelper
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.initData.InitData
import androidx.lifecycle.Observer
import app.api.Result

class InitDataObserver(
    val host: GettingStartedFragment
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A null emission does nothing at all.
        val result = value as Result<*>? ?: return

        if (result is Result.Success<*>) {
            val hostFragment = host

            val sharedPrefInit: String = hostFragment.requireContext()
                .getSharedPreferences("CMS_SHARED_PREFERENCES", 0)
                .getString("init_timestamp", "")
                .toString()

            val incomingInit = result.value as InitData

            // Reuse the cached default data when the init timestamp is unchanged
            if (sharedPrefInit == incomingInit.init_updated_at) {
                val defaults = hostFragment.requireContext()
                    .getSharedPreferences("CMS_SHARED_PREFERENCES", 0)
                    .getString("default_data", "")
                    .toString()

                if (defaults.isNotEmpty()) {
                    if (ApiData.instance == null) {
                        ApiData.instance = ApiData()
                    }

                    val savedDefaultData = ApiData.getDefaultData(hostFragment.requireContext())
                    hostFragment.onDataLoaded(savedDefaultData)
                    return
                }
            }

            // Reached on a timestamp mismatch or an empty cache; the new timestamp is saved before
            // the fetch starts.
            SharedPrefsHelper.saveString(
                hostFragment.requireContext(),
                "init_timestamp",
                incomingInit.init_updated_at
            )
            hostFragment.fetchDefaultData()
        } else {
            // Non-success results fetch again and leave the stored timestamp unchanged.
            host.fetchDefaultData()
        }
    }
}
