package app.ui.fragments

import android.app.AlertDialog
import androidx.lifecycle.Observer
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import common.AppState
import app.api.Result
import utils.ErrorDialogClickListener

class DefaultDataObserver(
    val host: SplashFragment2
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A null value is ignored.
        val result = value as Result<*>? ?: return
        val hostFragment = host

        if (result is Result.Success<*>) {
            // The flag is cleared only on success, so a failure leaves it as it was.
            AppState.shouldReloadDefaultData = false
            val defaultData = result.value as DefaultData
            hostFragment.applyDefaultData(defaultData)
        } else {
            val message = hostFragment.getString(R.string.some_error_occured)
            val activity = hostFragment.requireActivity()
            // No dialog appears if the error string resolves to empty.
            if (message.isNotEmpty()) {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(message)
                builder.setPositiveButton("OK", ErrorDialogClickListener(activity))
                val dialog = builder.create()
                dialog.show()
            }
        }
    }
}
