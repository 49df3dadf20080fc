/*
 * Every activity built on this class reads the saved language code before it attaches, and if one
 * is set, wraps its context in a configuration with that locale so resources resolve in that
 * language. The two fields start null and are set by the sign-in screen.
 */
package app.h.k.l.z.android.base

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatActivity

import app.ui.login.LoginListener

import facebook.FacebookSignIn

import java.util.Locale

/**
 * Base of the app's activities: holds what the sign-in screen registers on its host, and runs each
 * activity in the language picked on the language screen (its saved code), once one is saved.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Left null until the sign-in screen sets it.
     */
    var loginListener: LoginListener? = null

    var loginManager: FacebookSignIn? = null

    override fun attachBaseContext(newBase: Context) {
        // Reads from newBase because the activity has no context of its own until attach.
        val code = newBase.getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
            .getString("selected_language_code", "").orEmpty()
        // A missing or empty code keeps the device's own locale.
        if (code.isEmpty()) return super.attachBaseContext(newBase)
        val configuration = Configuration(newBase.resources.configuration)
        // For example, code "fr" gives Locale("fr"), so French resources are picked where they
        // exist.
        configuration.setLocale(Locale(code))
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }
}
