package facebook

import android.app.Activity
import android.content.Intent

import app.h.k.l.z.android.network.models.facebook.FacebookLogin

/**
 * Stand-in for the Facebook login SDK (not served here): the one facade the sign-in screen calls.
 * No Facebook sign-in can run without the SDK, so login() reports a failure to the registered
 * callback; it never reports a success.
 */
class FacebookSignIn {

    /**
     * Told how a Facebook sign-in ended.
     */
    interface Callback {
        fun onSuccess(login: FacebookLogin)

        fun onCancel()

        fun onError(message: String)
    }

    private var callback: Callback? = null

    fun registerCallback(callback: Callback) {
        this.callback = callback
    }

    fun login(activity: Activity, permissions: List<String>) {
        callback?.onError("Facebook sign-in is not available")
    }

    /**
     * Nothing is ever started for a result here, so no result is this facade's: false.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
