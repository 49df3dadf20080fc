/*
 * Ignores the before and during callbacks and reports the full text once an edit is done.
 */
package app.ui.fragments

import android.text.Editable
import android.text.TextWatcher

/**
 * Reports the text of a checkout field after each change.
 */
class TextChangedListener(private val onTextChanged: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // A null Editable reports nothing.
        s?.let { onTextChanged(it.toString()) }
    }
}
