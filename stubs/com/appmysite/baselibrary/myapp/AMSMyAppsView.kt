package com.appmysite.baselibrary.myapp

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Stand-in for the UI library's "my apps" list view (the library is not served): only the members
 * the app calls, a progress spinner and the listener asked to retry a failed load.
 */
class AMSMyAppsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val progressBar: View = ProgressBar(context).apply { visibility = View.GONE }

    var myAppsListener: MyAppsListener? = null

    init {
        addView(progressBar)
    }
}

/** Stand-in for the UI library's "my apps" listener: the retry after a failed load. */
interface MyAppsListener {
    fun onRetry()
}
