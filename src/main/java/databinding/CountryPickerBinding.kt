/*
 * View binding for the country picker. inflate creates the layout, optionally attaches it to
 * parent, and resolves the title bar and then the options list, failing on the first id it cannot
 * find.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.h.k.l.z.android.R

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_country_picker: the title bar over the list of options.
 */
class CountryPickerBinding(
    private val rootView: LinearLayout,
    val amsTitleBar: AMSTitleBar,
    val rvOptions: RecyclerView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CountryPickerBinding {
            val view = inflater.inflate(R.layout.fragment_country_picker, parent, false)
            // With a null parent, nothing is attached even when attachToParent is true.
            if (attachToParent) parent?.addView(view)
            val amsTitleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.ams_title_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ams_title_bar))
            val rvOptions = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_options)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.rv_options))
            // The root must be a LinearLayout, else the cast throws ClassCastException.
            return CountryPickerBinding(view as LinearLayout, amsTitleBar, rvOptions)
        }
    }
}
