/*
 * String callback that first writes the value into the EditText, then forwards it to
 * onTextChanged.
 */
package app.ui.fragments

import android.widget.EditText

class EditTextBinder(
    val editText: EditText,
    val onTextChanged: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        editText.setText(it)
        onTextChanged(it)
    }
}
