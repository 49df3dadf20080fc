/*
 * Toggles the choice held on the fragment, copies it into ApiData, and then sets the form's
 * visibility and the tick icon from the new value.
 */
package app.ui.fragments

import android.view.View

import androidx.core.content.ContextCompat

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData

/**
 * The shipping screen's "ship to a different address" tick (action 1): turns the choice over,
 * keeps it in ApiData for the checkout, and shows the form (ticked) or hides it.
 */
class ShippingDetailsClickListener(private val fragment: ShippingDetailsFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other action number makes the click do nothing.
        if (action != 1) return
        fragment.shipToDifferentAddress = !fragment.shipToDifferentAddress
        // Copied to ApiData so that code outside this fragment reads the same choice.
        ApiData.instance.shipToDifferentAddress = fragment.shipToDifferentAddress
        fragment.binding.clShippingFormParent.visibility = if (fragment.shipToDifferentAddress) View.VISIBLE else View.GONE
        fragment.binding.ivShipDiffAddress.setImageDrawable(
            ContextCompat.getDrawable(fragment.requireContext(), if (fragment.shipToDifferentAddress) R.drawable.ic_tick else R.drawable.unchecked)
        )
    }
}
