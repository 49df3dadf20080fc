/*
 * Inflates the multi-site layout and binds the store list view, the title bar and the heading.
 * Each view is looked up by id, and an immediate NullPointerException names any missing id. The
 * lookups run in the order written, so when several views are absent, the first one is the one
 * reported.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.mergeapp.AMSMergeAppView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_multi_site: the heading shown at the start, the title bar and the store list.
 */
class FragmentMultiSiteBinding(
    private val rootView: LinearLayout,
    val amsMergeApp: AMSMergeAppView,
    val titleBar: AMSTitleBar,
    val tvHeading: TextView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMultiSiteBinding {
            // With attachToRoot false the inflater returns the layout's own root, which is cast
            // below; the parent is passed only so the root's layout params are resolved against
            // it.
            val view = inflater.inflate(R.layout.fragment_multi_site, parent, false)
            if (attachToParent) parent?.addView(view)
            val amsMergeApp = ViewBindings.findChildViewById<AMSMergeAppView>(view, R.id.ams_merge_app)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ams_merge_app))
            val titleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.title_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title_bar))
            val tvHeading = ViewBindings.findChildViewById<TextView>(view, R.id.tv_heading)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_heading))
            // The LinearLayout cast is the only check on the root's type; any other root throws
            // ClassCastException here.
            return FragmentMultiSiteBinding(view as LinearLayout, amsMergeApp, titleBar, tvHeading)
        }
    }
}
