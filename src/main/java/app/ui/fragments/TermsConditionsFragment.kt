/*
 * Shows the page named by the url argument in an AMSSimpleWebView headed "Terms & Conditions". The
 * BaseFragment overrides supply the SplashViewModel class, the application, a hand-built binding
 * and a SplashRepository built from ServiceLocator. onCreate adds back handling. onViewCreated,
 * which needs the binding, reads the argument and starts the load.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.viewbinding.ViewBindings
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.data.SplashRepository
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.webview.AMSSimpleWebView
import databinding.FragmentSimpleWebViewBinding
import di.ServiceLocator
import viewmodel.SplashViewModel

class TermsConditionsFragment : BaseFragment<SplashViewModel, FragmentSimpleWebViewBinding, SplashRepository>() {

    override fun getViewModelClass(): Class<SplashViewModel>
        = SplashViewModel::class.java

    override fun getFragmentApplication(): Application
        = requireActivity().application

    lateinit var amsSimpleWebview: AMSSimpleWebView

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSimpleWebViewBinding {
        // The binding is built by hand from the inflated layout; a layout without simple_webview
        // fails at once, with the resource name in the message.
        val view = inflater.inflate(R.layout.fragment_simple_web_view, container, false)
        val simpleWebview = ViewBindings.findChildViewById<AMSSimpleWebView>(view, R.id.simple_webview)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.simple_webview)
            )
        return FragmentSimpleWebViewBinding(view as FrameLayout, simpleWebview)
    }

    override fun createPresenter(): SplashRepository {

        return SplashRepository(
            ServiceLocator.get(apiClient)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the fragment is the lifecycle owner, the callback gets back presses only while
        // the fragment is at least started, and it is removed when the fragment is destroyed.
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(
                true
            ) {
                override fun handleOnBackPressed() {
                    try {
                        // Inside HomeActivity the fragment removes itself through the activity; in
                        // any other activity the top back-stack entry is popped, and errors are
                        // only printed.
                        if (requireActivity() is HomeActivity) {
                            (requireActivity() as HomeActivity).removeFragment(this@TermsConditionsFragment)
                        } else {
                            requireActivity().supportFragmentManager.popBackStack()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            Log.d("WebviewMain", "ActivityCreated")

            val bundle = arguments

            amsSimpleWebview = binding.simpleWebview
            amsSimpleWebview.setTitleHeading("Terms & Conditions")

            try {
                var url = bundle!!.getString("url")
                if (!URLUtil.isNetworkUrl(url)) {
                    url = "http://$url"
                }

                if (url!!.isNotEmpty()) {
                    amsSimpleWebview.url = url
                    // The loading view is made visible before the load starts; a null loading view
                    // or web view throws, and the catch below handles it without loading.
                    val loadingView = amsSimpleWebview.loadingView!!
                    loadingView.visibility = View.VISIBLE
                    val pageWebView = amsSimpleWebview.webView!!
                    pageWebView.loadUrl(url)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
