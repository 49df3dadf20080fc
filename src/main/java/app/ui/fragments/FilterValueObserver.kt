/*
 * Reacts to a newly chosen value for one product attribute. It stores the value as the attribute's
 * default, swaps that attribute's entry in the presenter's variation pairs and refreshes the
 * attribute list. When the presenter reports a usable selection, it starts variation matching at
 * index 0.
 */
package app.ui.fragments

import androidx.lifecycle.Observer
import app.h.k.l.z.android.network.models.asyncDashboard.Attribute
import kotlin.jvm.internal.Ref

class FilterValueObserver(
    private val attributes: ArrayList<Attribute>,
    private val fragment: ProductDetailFragment,
    private val nameKey: Ref.ObjectRef<String>
) : Observer<String> {
    override fun onChanged(value: String) {
        // Only the first attribute whose name equals the shared reference is used; with no match,
        // nothing happens.
        attributes.filter { it.name == nameKey.element }.takeIf { it.isNotEmpty() }
            ?.first()?.let { attribute ->
                attribute.defaultSelectedValue = value
                fragment.apply {
                    val matchingPairs = fragment.presenter.variationPairs.filter {
                        it.first == attribute.name.toString()
                    }
                    // Removing the old pair first means a change from size M to L replaces
                    // ("size","M") with ("size","L") rather than adding a second pair.
                    if (matchingPairs.isNotEmpty()) {
                        fragment.presenter.variationPairs.remove(matchingPairs[0])
                    }
                    fragment.presenter.variationPairs.add(
                        Pair(
                            attribute.name.toString(),
                            value
                        )
                    )
                    attributesAdapter?.update(fragment.presenter.product.attributes!!)
                    val selection = fragment.presenter.collectSelectedOptions(
                        fragment.requireContext()
                    )
                    // Matching runs only when the first element of the collected selection is
                    // true, and its third element is passed on.
                    if (selection.first) {
                        matchVariationAttributes(
                            0,
                            selection.third,
                            fragment.presenter.variationOptions
                        )
                    }
                }
            }
    }
}
