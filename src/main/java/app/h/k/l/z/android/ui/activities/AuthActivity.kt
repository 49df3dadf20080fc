package app.h.k.l.z.android.ui.activities

import android.os.Bundle

import app.h.k.l.z.android.R
import app.h.k.l.z.android.base.BaseActivity
import app.ui.fragments.LoginFragment

/**
 * The sign-in host the side menu opens (extra FromStartUp false): the login screen on
 * R.id.container.
 */
class AuthActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, LoginFragment()).commit()
        }
    }
}
