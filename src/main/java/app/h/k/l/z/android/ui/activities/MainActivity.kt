package app.h.k.l.z.android.ui.activities

import android.os.Bundle
import android.view.View

import app.h.k.l.z.android.R
import app.h.k.l.z.android.base.BaseActivity
import app.ui.fragments.GettingStartedFragment

/**
 * The launcher: hosts the start steps on R.id.container, beginning with the getting-started
 * screen, over the start images group.
 */
class MainActivity : BaseActivity() {

    lateinit var mImagesGroup: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mImagesGroup = findViewById(R.id.images_group)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, GettingStartedFragment()).commit()
        }
    }
}
