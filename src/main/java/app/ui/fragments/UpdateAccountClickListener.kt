/*
 * For id 0, flips the fragment's updateAccountChecked flag and shows the tick or the unchecked
 * icon to match. ContinueClickListener reads the flag later.
 */
package app.ui.fragments

import android.view.View
import androidx.core.content.ContextCompat
import app.h.k.l.z.android.R

/**
 * id picks the row and the class target must have: 0 is the checkout form's update-profile tick
 * (CheckoutFieldEditorFragment); each tap flips it and its icon.
 */
class UpdateAccountClickListener(val target: Any?, val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (id) {
            0 -> {
                // The cast throws if target is not that fragment; other ids do nothing.
                val fragment = target as CheckoutFieldEditorFragment
                fragment.updateAccountChecked = !fragment.updateAccountChecked
                fragment.binding.ivUpdateAccount.setImageDrawable(ContextCompat.getDrawable(fragment.requireContext(),
                    if (fragment.updateAccountChecked) R.drawable.ic_tick else R.drawable.unchecked))
            }
        }
    }
}
