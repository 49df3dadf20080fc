/*
 * Forwards Facebook sign-in outcomes to the activity's loginListener, which is read anew at each
 * event; with no listener set, the event is dropped.
 */
package app.viewmodel

import android.util.Log

import app.h.k.l.z.android.base.BaseActivity
import app.h.k.l.z.android.network.models.facebook.FacebookLogin

import facebook.FacebookSignIn

/**
 * Hands the end of a Facebook sign-in to the activity's login listener (the sign-in screen).
 */
class FacebookLoginCallback(private val activity: BaseActivity) : FacebookSignIn.Callback {
    override fun onSuccess(login: FacebookLogin) {
        activity.loginListener?.loginWithFacebookAccount(login)
    }

    override fun onCancel() {
        activity.loginListener?.onCancel()
    }

    override fun onError(message: String) {
        // Errors are logged under this class's name and then reported as a cancel, so the listener
        // cannot tell the two apart.
        Log.d(FacebookLoginCallback::class.java.name, message)
        activity.loginListener?.onCancel()
    }
}
