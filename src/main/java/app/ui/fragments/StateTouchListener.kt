/*
 * Opens an AutoCompleteTextView's dropdown when a touch is released and the supplied check says
 * states exist. The check runs again on every touch.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

/**
 * Opens a state field's list of states when the field is touched and the country has states.
 */
class StateTouchListener(private val field: AutoCompleteTextView, private val hasStates: () -> Boolean) : View.OnTouchListener {

    /**
     * Builds one for the billing form's tvState field.
     */
    constructor(fragment: BillingDetailsFragment, hasStates: () -> Boolean) : this(fragment.binding.tvState, hasStates)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && hasStates()) field.showDropDown()
        // False keeps the field's own touch handling.
        return false
    }
}
