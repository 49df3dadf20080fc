/*
 * Matching uses the checkbox's text as read at each change, so every option sharing that name
 * flips together, and a text with no matching option changes nothing.
 */
package app.ui.fragments

import android.widget.CheckBox
import android.widget.CompoundButton
import app.h.k.l.z.android.network.models.checkoutFields.MultipleOptionData

/**
 * Marks the option whose name the checkbox shows as selected or not.
 */
class MultipleOptionCheckedListener(
    private val options: ArrayList<MultipleOptionData>,
    private val checkBox: CheckBox
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        options.filter { it.name == checkBox.text.toString() }.forEach { it.isSelected = isChecked }
    }
}
