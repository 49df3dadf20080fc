/*
 * Lets the form trigger navigation and Facebook sign-in without knowing the host's type.
 */
package app.ui.login

import app.h.k.l.z.android.network.models.facebook.FacebookLogin

/**
 * What the sign-in form asks of the screen that hosts it: the screens its links open, and the
 * sign-in that a Facebook account completes.
 */
interface FragmentContract {
    fun openTermsAndConditions()

    fun openHome()

    fun openSignUpScreen()

    /**
     * Given the Facebook account data to finish sign-in.
     */
    fun loginWithFacebookAccount(login: FacebookLogin)
}
