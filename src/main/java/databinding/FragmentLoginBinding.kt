/*
 * Inflates the sign-in layout and looks up the sign-in view and the progress bar by id, throwing
 * if either is absent. The continue button is not looked up in the layout. It is read from the
 * sign-in view's own loginButton property, so the binding holds whatever button that view has at
 * inflate time.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.login.AMSLoginButton
import com.appmysite.baselibrary.login.AMSLoginView

/**
 * Binding of fragment_login (the sign-in screen): the sign-in form, its continue button and the
 * progress bar.
 */
class FragmentLoginBinding(
    private val rootView: FrameLayout,
    val amsLoginView: AMSLoginView,
    val loginButton: AMSLoginButton,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginBinding {
            val view = inflater.inflate(R.layout.fragment_login, parent, false)
            // When parent is null the safe call skips addView, and the unattached view is still
            // returned.
            if (attachToParent) parent?.addView(view)
            val amsLoginView = ViewBindings.findChildViewById<AMSLoginView>(view, R.id.ams_login_view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ams_login_view))
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progress_bar))
            // Because loginButton comes from amsLoginView rather than from a lookup, the layout
            // needs no id for it; the cast fails if the layout's root is not a FrameLayout.
            return FragmentLoginBinding(view as FrameLayout, amsLoginView, amsLoginView.loginButton, progressBar)
        }
    }
}
