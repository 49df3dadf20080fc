/*
 * The date picker is passed in as a function that takes the callback to run with the picked date;
 * each secondary constructor binds it to one screen's showDatePicker. Every click opens the
 * picker, and nothing changes until a date is picked.
 */
package app.ui.fragments

import android.view.View
import android.widget.EditText

/**
 * Opens the screen's date picker for a checkout date field; the picked date is shown in the field
 * and reported.
 */
class DateFieldClickListener(
    private val showDatePicker: ((String) -> Unit) -> Unit,
    private val editText: EditText,
    private val callback: (String) -> Unit
) : View.OnClickListener {

    constructor(fragment: CheckoutFieldEditorFragment, editText: EditText, callback: (String) -> Unit) :
        this(fragment::showDatePicker, editText, callback)

    constructor(fragment: AdditionalFieldsFragment, editText: EditText, callback: (String) -> Unit) :
        this(fragment::showDatePicker, editText, callback)

    override fun onClick(view: View) {
        // The field's text is set before callback runs, so the callback sees the field already
        // updated.
        showDatePicker { date ->
            editText.setText(date)
            callback(date)
        }
    }
}
