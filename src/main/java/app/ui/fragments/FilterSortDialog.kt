/*
 * Builds its radio buttons at runtime from three public fields that are read in onViewCreated:
 * options, sortMap and listener. The marked label is the first item flagged selected, otherwise
 * the store's default resolved by defaultLabel from the stored settings. A tap looks up the item's
 * label in sortMap, falls back to the item itself, reports the label and dismisses the sheet.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.settings.SettingsData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import utils.PriceFormatter

/**
 * The product list's sort sheet: one choice per sort order in options, the applied one marked
 * (the store's default order while none is applied). A tap reports the order's label to listener
 * and closes the sheet.
 */
class FilterSortDialog : BottomSheetDialogFragment() {

    var options: FilterData? = null

    /** The orders by label, as the product list fills it. */
    val sortMap: MutableMap<String?, SortOption> = mutableMapOf()

    var listener: SortListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_filter_sort, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null options or null items gives an empty sheet.
        val items = options?.items.orEmpty()
        val settings = ApiData.getSettingsData(requireContext())
        val marked = items.firstOrNull { it.selected }?.label ?: defaultLabel(settings)
        val group = view.findViewById<RadioGroup>(R.id.rg_sort_options)
        for (item in items) {
            val choice = RadioButton(requireContext())
            choice.text = item.label
            // Marking compares labels, so if marked is null, an item whose label is also null
            // counts as the marked one.
            choice.isChecked = item.label == marked
            // A click listener rather than a checked-change listener, so tapping the
            // already-marked order still reports it and closes the sheet.
            choice.setOnClickListener {
                val option = sortMap[item.label] ?: item
                // A null label is reported as the empty string.
                listener?.onSortSelected(option.label.orEmpty())
                dismiss()
            }
            group.addView(choice)
        }
    }

    /** The label the store gives its default catalog order (PriceFormatter.getSortOrder). */
    private fun defaultLabel(settings: SettingsData?): String? {
        // Returns null when there are no settings or no woocommerce_default_catalog_orderby entry.
        val labels = settings?.firstOrNull { it.id == "woocommerce_default_catalog_orderby" }?.options ?: return null
        // Each field-and-direction pair picks its own label field, and any other pair gives null.
        // Example: ("price", "desc") picks labels.price_desc.
        return when (PriceFormatter.getSortOrder(settings)) {
            Pair("price", "asc") -> labels.price
            Pair("price", "desc") -> labels.price_desc
            Pair("date", "desc") -> labels.date
            Pair("rating", "desc") -> labels.rating
            Pair("popularity", "desc") -> labels.popularity
            Pair("menu_order", "asc") -> labels.menu_order
            else -> null
        }
    }
}
