/*
 * String callback that puts each value into the TextInputEditText before passing it on to
 * onTextChanged.
 */
package app.ui.fragments

import com.google.android.material.textfield.TextInputEditText

class TextInputBinder(
    val textInput: TextInputEditText,
    val onTextChanged: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) {
        textInput.setText(it)
        onTextChanged(it)
    }
}
