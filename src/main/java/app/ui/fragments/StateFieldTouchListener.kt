/*
 * For type 1, a touch opens the field's dropdown when the presenter's states are loaded and not
 * empty.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView

/**
 * type 1 is the checkout form's state field: touched, it opens the states of the chosen country,
 * when that country has any.
 */
class StateFieldTouchListener(
    private val type: Int,
    private val field: AutoCompleteTextView,
    private val fragment: CheckoutFieldEditorFragment
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (type) {
            // Only ACTION_UP acts, so one tap opens the list once; null or empty state data leaves
            // it closed.
            1 -> if (event.action == MotionEvent.ACTION_UP && !fragment.presenter.statesLiveData.value.isNullOrEmpty()) {
                field.showDropDown()
            }
        }
        // Returning false lets the field handle the touch as usual.
        return false
    }
}
