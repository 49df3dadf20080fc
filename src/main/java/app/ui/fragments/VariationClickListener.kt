/*
 * On a tap, records the tapped attribute's label and works out which of that attribute's options
 * are still possible, given the values already chosen for the other attributes. It publishes those
 * options with the variation's default value on the shared model, then opens CountryPickerFragment
 * titled with the label.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.h.k.l.z.android.network.models.asyncDashboard.Attribute
import kotlin.jvm.internal.Ref

class VariationClickListener(
    val variationSelected: Ref.ObjectRef<String>,
    val label: TextView,
    val owner: ProductDetailFragment,
    val variation: Attribute,
): View.OnClickListener {

    override fun onClick(v: View) {
        val countryPickerDialogBox = CountryPickerFragment()
        // Writes into the shared Ref, so the code that created this listener can see which label
        // was tapped.
        variationSelected.element = label.text.toString()
        val bundle = Bundle()
        bundle.putString("title", variationSelected.element)
        countryPickerDialogBox.arguments = bundle
        val viewModel = owner.presenter
        val curAttr = label.text.toString()
        // Only the first attribute whose name equals the label is used; with no match, an empty
        // option list is published.
        val options = viewModel.getVariationAttributes().filter { o ->
            o.name == curAttr
        }
        var curOptions = mutableListOf<String>()
        if(options.isNotEmpty()) {
            val currentAttribute = options[0]
            val selectedOptions = viewModel.variationPairs
            if(selectedOptions.isEmpty()) {

                // With nothing selected yet, every option is offered. This uses the attribute's
                // own list, not a copy, and the list must be an ArrayList or the cast throws.
                curOptions = currentAttribute.options as ArrayList<String>
            } else {

                var variations: List<HashMap<String, Any>> = viewModel.variationOptions
                // Each selection on another attribute keeps only the variations whose map holds
                // that value under that label. The current attribute's own selection is ignored.
                selectedOptions.forEach { (label, optionValue) ->
                    if(label != curAttr) {
                        variations = variations.filter { m ->
                            if(m[label] == optionValue) true else false
                        }
                    }
                }

                val optionsCopy = (currentAttribute.options as ArrayList<String>).toMutableList()
                curOptions = optionsCopy
                // Drop options that no variation matching the other selections contains
                var i = 0
                // The index only advances when an option is kept, because removing one shifts the
                // next into slot i. Example: options [S, M, L] with remaining variations
                // containing only M gives [M]. Note that containsValue matches the value under any
                // key.
                while (i < curOptions.size) {
                    val option = curOptions[i]
                    val contains = variations.any { m -> m.containsValue(option) }
                    if(contains) i++ else curOptions.remove(option)
                }
            }
        }
        // Hands the options, paired with the default value, to the shared model before the picker
        // opens.
        owner.sharedModel.images.value = Pair(curOptions, variation.defaultSelectedValue)
        owner.openFragment(countryPickerDialogBox)
    }
}
