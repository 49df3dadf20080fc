package app.ui.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.viewmodel.ListCallback
import app.h.k.l.z.android.R
import databinding.ProductDetailBinding
import kotlin.jvm.internal.Ref
import viewmodels.ProductDetailsViewModel2

class VariationSetupAction(
    val fragment: ProductDetailFragment2
) : Function0<Unit> {
    /**
     * For each attribute, the initial value comes from addedProductAttributes, then from the
     * product's default_attributes, then from the choose-option prompt. After that, the variation
     * list is shown or hidden.
     */
    override fun invoke() {
        val fragmentContext = fragment
        androidx.lifecycle.q0_2.v(
            ProductDetailFragment2::class.java.name,
            "Array of attributes is ----------------------" +
                    (fragmentContext.getViewModel() as ProductDetailsViewModel2).attributesArray
        )
        // The click handler and the observer get this same holder, so both see one selection. It
        // starts as an empty string.
        val selectedOption = Ref.ObjectRef<String>()
        selectedOption.element = ""
        val attributes = (fragmentContext.getViewModel() as ProductDetailsViewModel2).getAttributeList()
        if (attributes.isNotEmpty()) {
            for (attribute in attributes) {
                val addedAttrs = (fragmentContext.getViewModel() as ProductDetailsViewModel2).addedProductAttributes
                // Once any added attributes exist, default_attributes is ignored for every
                // attribute.
                if (addedAttrs.isNotEmpty()) {
                    // Entries look like "name:value", separated by commas
                    val attrsString = (fragmentContext.getViewModel() as ProductDetailsViewModel2).addedProductAttributes
                    var matched = false
                    // For example, "Color: Red,Size:M" yields Color to "Red" and Size to "M" after
                    // trimming. Names are compared ignoring case.
                    val pairs = attrsString.split(",")
                    // If a name appears twice, the later entry overwrites the earlier one.
                    for (pair in pairs) {
                        val keyValue = pair.split(":")
                        if (keyValue.isNotEmpty() && attribute.name.toString().equals(
                                keyValue[0].trim(), true
                            )
                        ) {
                            // An entry with no colon makes keyValue[1] throw. The exception is
                            // only logged, and the name still counts as matched.
                            try {
                                attribute.setDefaultSelectedValue(keyValue[1].trim())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            matched = true
                        }
                    }
                    if (!matched) {
                        attribute.setDefaultSelectedValue(fragmentContext.getString(R.string.choose_option_))
                    }
                } else {
                    val defaultAttrs = (fragmentContext.getViewModel() as ProductDetailsViewModel2)
                        .getProductDetails().default_attributes
                    if (defaultAttrs == null || defaultAttrs.isEmpty()) {
                        attribute.setDefaultSelectedValue(fragmentContext.getString(R.string.choose_option_))
                    } else {
                        var matched = false
                        val defaults = (fragmentContext.getViewModel() as ProductDetailsViewModel2)
                            .getProductDetails().default_attributes!!
                        for (defaultAttr in defaults) {
                            // This is an exact, case-sensitive match, unlike the added-attributes
                            // path.
                            if (attribute.name == defaultAttr.name) {
                                val option = defaultAttr.option
                                // A matching default with a null option falls back to the prompt.
                                val label = option ?: fragmentContext.getString(R.string.choose_option_)
                                attribute.setDefaultSelectedValue(label)
                                matched = true
                            }
                        }
                        if (!matched) {
                            attribute.setDefaultSelectedValue(fragmentContext.getString(R.string.choose_option_))
                        }
                    }
                }
            }
            val binding = fragmentContext.getViewBinding() as ProductDetailBinding
            binding.rvVariations.visibility = View.VISIBLE
            val clickHandler = VariationClickHandler(selectedOption, fragmentContext)
            fragmentContext.variationAdapter = ListCallback(R.layout.layout_item_variation, attributes, clickHandler)
            val variationBinding = fragmentContext.getViewBinding() as ProductDetailBinding
            val layoutManager = LinearLayoutManager(fragmentContext.requireContext())
            val recyclerView = variationBinding.rvVariations
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = fragmentContext.variationAdapter
            // With nested scrolling off, the list scrolls with its parent instead of on its own.
            recyclerView.isNestedScrollingEnabled = false
        } else {
            val binding = fragmentContext.getViewBinding() as ProductDetailBinding
            binding.rvVariations.visibility = View.GONE
        }
        // The observer is registered in both branches and tied to the view lifecycle, so it stops
        // with the fragment's view.
        fragmentContext.getVariationsViewModel().variationsResult.observe(
            fragmentContext.viewLifecycleOwner,
            VariationsObserver(attributes, fragmentContext, selectedOption)
        )
    }
}
