package app.h.k.l.z.android.base

import androidx.appcompat.app.AppCompatActivity

import app.ui.login.LoginListener

import facebook.FacebookSignIn

/**
 * Base of the app's activities: holds what the sign-in screen registers on its host.
 */
abstract class BaseActivity : AppCompatActivity() {
    var loginListener: LoginListener? = null

    var loginManager: FacebookSignIn? = null
}
