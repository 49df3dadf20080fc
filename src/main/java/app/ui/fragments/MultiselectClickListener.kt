/*
 * Each click builds a fresh RecyclerView and AlertDialog over the same options list, which
 * MultipleOptionBinder also receives, so ticks are kept in those shared objects. Only OK writes
 * the field; closing the dialog any other way keeps whatever ticks were changed but leaves the
 * field's text as it was.
 */
package app.ui.fragments

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.checkoutFields.MultipleOptionData
import app.viewmodel.SimpleListAdapter

/**
 * Lists a checkout multiselect field's options with a checkbox each; OK shows the ticked options'
 * names, joined by ", ", in the field and reports them. The options keep their ticks between
 * openings.
 */
class MultiselectClickListener(
    private val editText: EditText,
    private val options: ArrayList<MultipleOptionData>,
    private val fragment: Fragment,
    private val callback: (String) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = fragment.requireContext()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = SimpleListAdapter(R.layout.layout_item_multiple_option, options, MultipleOptionBinder(options))
        AlertDialog.Builder(context)
            .setView(list)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val selected = options.filter { it.isSelected }.map(OptionNameMapper).joinToString(", ")
                editText.setText(selected)
                callback(selected)
            }
            .show()
    }
}
