/*
 * Fills in each variation attribute's preselected value and shows the attributes in the product
 * detail screen's variation list. A non-empty selectedVariationKey from the presenter decides the
 * value. Otherwise the product's default_attributes decide it, with the choose_option_ string
 * whenever nothing matches. The list's click handler and the FilterValueObserver on
 * selectedCountry share one selectedOption holder.
 */
package app.ui.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import android.util.Log
import app.viewmodel.SimpleListAdapter
import app.h.k.l.z.android.R
import kotlin.jvm.internal.Ref

class VariationSetupAction(
    val fragment: ProductDetailFragment
) : Function0<Unit> {
    override fun invoke() {
        val fragmentContext = fragment
        Log.d(
            ProductDetailFragment::class.java.name,
            "Array of attributes is ----------------------" +
                    fragmentContext.presenter.product.attributes
        )
        // One holder is passed to both the click handler and the observer below, so they work on
        // the same value.
        val selectedOption = Ref.ObjectRef<String>()
        selectedOption.element = ""
        val attributes = fragmentContext.presenter.getVariationAttributes()
        if (attributes.isNotEmpty()) {
            for (attribute in attributes) {
                val addedAttrs = fragmentContext.presenter.selectedVariationKey.orEmpty()
                // When a key exists it decides every attribute, and default_attributes are not
                // consulted.
                if (addedAttrs.isNotEmpty()) {
                    // Entries look like "name:value", separated by commas
                    val attrsString = fragmentContext.presenter.selectedVariationKey.orEmpty()
                    var matched = false
                    // Example: "Color:Red, Size:M" gives the pairs "Color:Red" and " Size:M";
                    // attribute "size" matches the trimmed name ignoring case and gets "M".
                    val pairs = attrsString.split(",")
                    for (pair in pairs) {
                        val keyValue = pair.split(":")
                        if (keyValue.isNotEmpty() && attribute.name.toString().equals(
                                keyValue[0].trim(), true
                            )
                        ) {
                            // A pair with no colon has no value part: the index error is caught
                            // and printed, and the attribute keeps its earlier value yet still
                            // counts as matched.
                            try {
                                attribute.defaultSelectedValue = keyValue[1].trim()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // If several pairs name the attribute, the last one wins.
                            matched = true
                        }
                    }
                    if (!matched) {
                        attribute.defaultSelectedValue = fragmentContext.getString(R.string.choose_option_)
                    }
                } else {
                    val defaultAttrs = fragmentContext.presenter
                        .product.default_attributes
                    // With no defaults, every attribute gets the choose-option prompt.
                    if (defaultAttrs == null || defaultAttrs.isEmpty()) {
                        attribute.defaultSelectedValue = fragmentContext.getString(R.string.choose_option_)
                    } else {
                        var matched = false
                        val defaults = fragmentContext.presenter
                            .product.default_attributes!!
                        for (defaultAttr in defaults) {
                            // Names are compared exactly here, unlike the case-insensitive key
                            // path.
                            if (attribute.name == defaultAttr.name) {
                                val option = defaultAttr.option
                                // A matching default with a null option also falls back to the
                                // prompt.
                                val label = option ?: fragmentContext.getString(R.string.choose_option_)
                                attribute.defaultSelectedValue = label
                                matched = true
                            }
                        }
                        if (!matched) {
                            attribute.defaultSelectedValue = fragmentContext.getString(R.string.choose_option_)
                        }
                    }
                }
            }
            val binding = fragmentContext.binding
            binding.rvVariations.visibility = View.VISIBLE
            val clickHandler = VariationClickHandler(selectedOption, fragmentContext)
            fragmentContext.attributesAdapter = SimpleListAdapter(R.layout.layout_item_variation, attributes, clickHandler)
            val variationBinding = fragmentContext.binding
            val layoutManager = LinearLayoutManager(fragmentContext.requireContext())
            val recyclerView = variationBinding.rvVariations
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = fragmentContext.attributesAdapter
            // Nested scrolling is off so the list scrolls with its parent.
            recyclerView.isNestedScrollingEnabled = false
        } else {
            val binding = fragmentContext.binding
            // With no variation attributes, the list stays hidden.
            binding.rvVariations.visibility = View.GONE
        }
        // Registered even when there are no attributes, and bound to the view lifecycle so it
        // stops when the view is destroyed.
        fragmentContext.variationsViewModel.selectedCountry.observe(
            fragmentContext.viewLifecycleOwner,
            FilterValueObserver(attributes, fragmentContext, selectedOption)
        )
    }
}
