/*
 * Opens an AutoCompleteTextView's suggestion list when the finger lifts; the secondary constructor
 * binds it to the billing form's country field.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

/**
 * Opens a country field's list of countries when the field is touched.
 */
class CountryTouchListener(private val field: AutoCompleteTextView) : View.OnTouchListener {

    constructor(fragment: BillingDetailsFragment) : this(fragment.binding.tvCountry)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) field.showDropDown()
        // Returning false leaves the touch unconsumed, so the field still gets its own focus and
        // cursor handling.
        return false
    }
}
