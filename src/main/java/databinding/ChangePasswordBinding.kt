/*
 * View binding for the change-password screen. inflate creates the tree and resolves each view by
 * id inline, in the order title bar, compose view, progress bar, so the first missing one is the
 * one reported.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_change_password: the title bar, the compose view of the form and the
 * progress bar.
 */
class ChangePasswordBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val composeView: ComposeView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ChangePasswordBinding {
            // attachToParent is false here, so the inflater uses parent only for layout params;
            // the explicit addView below does the attaching.
            val view = inflater.inflate(R.layout.fragment_change_password, parent, false)
            if (attachToParent) parent?.addView(view)
            // Each lookup searches the root's descendants and throws NullPointerException with the
            // resource name when the id is absent.
            val amsTitleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.ams_title_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ams_title_bar))
            val composeView = ViewBindings.findChildViewById<ComposeView>(view, R.id.compose_view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.compose_view))
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.progress_bar))
            // Casts the root; a layout whose top view is not a FrameLayout throws
            // ClassCastException.
            return ChangePasswordBinding(view as FrameLayout, amsTitleBar, composeView, progressBar)
        }
    }
}
