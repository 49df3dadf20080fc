/*
 * Maps a radio group's checked button to its option by position.
 */
package app.ui.fragments

import android.widget.RadioGroup

/**
 * Reports the option of the checked button of a checkout radio field; the buttons stand in the
 * order of the options.
 */
class RadioCheckedListener(private val options: List<String>, private val callback: (String) -> Unit) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // A cleared group, or a button past the end, gives an index outside options, so nothing is
        // reported. For example, the third button with two options reports nothing.
        val index = group.indexOfChild(group.findViewById(checkedId))
        if (index in options.indices) callback(options[index])
    }
}
