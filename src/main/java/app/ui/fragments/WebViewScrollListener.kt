/*
 * On each scroll change, mode 1 enables the refresh layout only when the browser's vertical scroll
 * is 0.
 */
package app.ui.fragments

import android.view.ViewTreeObserver

import com.appmysite.baselibrary.webview.AMSWebView

/**
 * Follows the web view's scrolling for pull to refresh (mode 1): the refresh gesture is on only
 * while the page is scrolled to its top, so scrolling up inside the page does not refresh it.
 */
class WebViewScrollListener(
    private val amsWebView: AMSWebView,
    private val mode: Int
) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        if (mode == 1) {
            // A null browser makes the comparison false and disables refresh; a null refresh
            // layout makes the line do nothing.
            amsWebView.refreshLayout?.isEnabled = amsWebView.browser?.scrollY == 0
        }
    }
}
