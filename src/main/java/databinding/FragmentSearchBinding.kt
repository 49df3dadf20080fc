/*
 * Inflates the search layout and binds the title bar, the search field, the recent-searches
 * container, the results list, the no-results text and the progress bar, each looked up by id. A
 * missing view fails the whole inflate with a NullPointerException naming its id, and the root
 * must be a LinearLayout. No listeners, adapters or visibility are set here; the binding only
 * carries the views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_search: title bar, search field, recent searches, results, the no-results
 * line and progress bar.
 */
class FragmentSearchBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val etSearch: EditText,
    val llRecentSearches: LinearLayout,
    val rvSearchResults: RecyclerView,
    val tvNoResults: TextView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSearchBinding {
            val view = inflater.inflate(R.layout.fragment_search, parent, false)
            if (attachToParent) parent?.addView(view)
            return FragmentSearchBinding(
                view as LinearLayout,
                find(view, R.id.ams_title_bar),
                find(view, R.id.et_search),
                find(view, R.id.ll_recent_searches),
                find(view, R.id.rv_search_results),
                find(view, R.id.tv_no_results),
                find(view, R.id.progress_bar)
            )
        }

        /**
         * T is inferred from each constructor slot, so the same helper returns an EditText, a
         * RecyclerView or a TextView without casts at the call site.
         */
        private fun <T : View> find(view: View, id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
