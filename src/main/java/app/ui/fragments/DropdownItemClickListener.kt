/*
 * Takes the adapter's item at the tapped position and calls toString() on it, so the callback
 * receives a string rather than a position or id.
 */
package app.ui.fragments

import android.view.View
import android.widget.AdapterView

/**
 * Reports the option picked in a checkout select field.
 */
class DropdownItemClickListener(private val callback: (String) -> Unit) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        callback(parent.getItemAtPosition(position).toString())
    }
}
