/*
 * Binds one multiple-option row: the check box in the row shows the item's name and selected
 * state. It gets a MultipleOptionCheckedListener that holds the whole options list and that check
 * box.
 */
package app.ui.fragments

import android.view.View
import android.widget.CheckBox
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.checkoutFields.MultipleOptionData

class MultipleOptionBinder(
    private val options: ArrayList<MultipleOptionData>
) : Function4<Int, MultipleOptionData, List<MultipleOptionData>, View, Unit> {

    override fun invoke(
        position: Int,
        item: MultipleOptionData,
        list: List<MultipleOptionData>,
        viewCheckbox: View
    ) {
        val mChkBox: CheckBox = viewCheckbox.findViewById(R.id.check_box)
        mChkBox.text = item.name
        mChkBox.isChecked = item.isSelected

        // A new listener is made on every bind and replaces the one left on the check box.
        mChkBox.setOnCheckedChangeListener(
            MultipleOptionCheckedListener(
                options,
                mChkBox
            )
        )
    }
}
