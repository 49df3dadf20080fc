/*
 * Focus counterpart of DateFieldClickListener with the same constructors: the picker function
 * comes from either screen's showDatePicker and receives a lambda that writes the picked date into
 * the field and then reports it.
 */
package app.ui.fragments

import android.view.View
import android.widget.EditText

/**
 * Opens the screen's date picker when a checkout date field gains focus; the picked date is shown
 * in the field and reported.
 */
class DateFieldFocusListener(
    private val showDatePicker: ((String) -> Unit) -> Unit,
    private val editText: EditText,
    private val callback: (String) -> Unit
) : View.OnFocusChangeListener {

    constructor(fragment: CheckoutFieldEditorFragment, editText: EditText, callback: (String) -> Unit) :
        this(fragment::showDatePicker, editText, callback)

    constructor(fragment: AdditionalFieldsFragment, editText: EditText, callback: (String) -> Unit) :
        this(fragment::showDatePicker, editText, callback)

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Only gaining focus opens the picker; losing focus does nothing, and leaving and
        // refocusing the field opens it again.
        if (hasFocus) {
            showDatePicker { date ->
                editText.setText(date)
                callback(date)
            }
        }
    }
}
