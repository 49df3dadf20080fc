/*
 * Same behaviour as CountryTouchListener for any select field: the list opens when the finger
 * lifts, and returning false lets the field handle the touch as usual.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

/**
 * Opens a select field's list of options when the field is touched.
 */
class DropdownTouchListener(private val field: AutoCompleteTextView) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) field.showDropDown()
        return false
    }
}
