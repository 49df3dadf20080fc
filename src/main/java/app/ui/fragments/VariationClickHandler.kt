/*
 * Serves as a four-argument function that binds each variation row. It fills the name and value
 * from the attribute and sets a click listener built with the shared selection holder.
 */
package app.ui.fragments

import android.view.View
import android.widget.TextView
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.models.asyncDashboard.Attribute
import kotlin.jvm.internal.Ref

/**
 * Binds one variation row (layout_item_variation): the attribute's name and its chosen value. A
 * tap opens the option picker through VariationClickListener, which shares the selection holder
 * with the screen's FilterValueObserver.
 */
class VariationClickHandler(
    private val selectedOption: Ref.ObjectRef<String>,
    private val fragment: ProductDetailFragment
) : (Int, Attribute, List<Attribute>, View) -> Unit {
    override fun invoke(position: Int, item: Attribute, list: List<Attribute>, view: View) {
        val label = view.findViewById<TextView>(R.id.tv_variation_name)
        val value = view.findViewById<TextView>(R.id.tv_variation_value)
        label.text = item.name.orEmpty()
        // Shows the attribute's defaultSelectedValue, not the content of selectedOption.
        value.text = item.defaultSelectedValue
        // A new listener is set on every bind, replacing the one from the row's previous
        // attribute.
        view.setOnClickListener(VariationClickListener(selectedOption, label, fragment, item))
    }
}
