/*
 * Groups views a caller has already found for the custom web screen; the constructor takes each of
 * them as non-null, and getRoot returns the root frame to hosts that need a View.
 */
package databinding

import android.widget.FrameLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.webview.AMSWebView

/**
 * Binding of fragment_custom_web (the in-app web view): the home title bar and the web view in
 * the root frame.
 */
class FragmentCustomWebBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val customWebview: AMSWebView,
    val frameLayout: FrameLayout
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
