/*
 * Turns every checked-state change of a checkbox into a string passed to callback, so a checkbox
 * field reports its value the way a text field does.
 */
package app.ui.fragments

import android.widget.CompoundButton

/**
 * Reports a checkout checkbox field: "1" while ticked, "" while not.
 */
class CheckboxCheckedListener(private val callback: (String) -> Unit) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        callback(if (isChecked) "1" else "")
    }
}
