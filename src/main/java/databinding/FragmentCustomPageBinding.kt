/*
 * View binding for a custom post type's list. inflate builds the layout, attaches it to parent
 * only on request, and resolves the title bar, progress bar and posts list by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_custom_page (a custom post type's items): title bar, progress bar and the
 * items.
 */
class FragmentCustomPageBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val progressBar: ProgressBar,
    val rvPosts: RecyclerView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCustomPageBinding {
            val view = inflater.inflate(R.layout.fragment_custom_page, parent, false)
            if (attachToParent) parent?.addView(view)
            // The root is cast to LinearLayout; the three lookups run left to right, so the first
            // missing id is the one reported.
            return FragmentCustomPageBinding(view as LinearLayout, find(view, R.id.ams_title_bar), find(view, R.id.progress_bar),
                find(view, R.id.rv_posts))
        }

        /**
         * Missing ids throw NullPointerException with the resource name.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
