/*
 * Pairs a FrameLayout root with the simple web view it holds; both come from the caller, and
 * getRoot returns the frame.
 */
package databinding

import android.widget.FrameLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.webview.AMSSimpleWebView

/**
 * Binding of fragment_simple_web_view (the terms page): the simple web view.
 */
class FragmentSimpleWebViewBinding(
    private val rootView: FrameLayout,
    val simpleWebview: AMSSimpleWebView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
