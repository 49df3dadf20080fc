/*
 * target is untyped and is cast inside onClick according to id, so a listener built with the wrong
 * target for its id throws a ClassCastException only when clicked.
 */
package app.ui.fragments

import android.view.View
import androidx.core.content.ContextCompat
import app.h.k.l.z.android.R

/**
 * id picks the row and the class target must have: 1 is the checkout form's create-account tick
 * (CheckoutFieldEditorFragment); each tap flips it and its icon.
 */
class CreateAccountClickListener(val target: Any?, val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any id other than 1 does nothing.
        when (id) {
            1 -> {
                val fragment = target as CheckoutFieldEditorFragment
                // The fragment's flag holds the state, and the icon is redrawn from it after the
                // flip, so the two stay in step.
                fragment.updateAccountChecked = !fragment.updateAccountChecked
                fragment.binding.ivCreateAccount.setImageDrawable(ContextCompat.getDrawable(fragment.requireContext(),
                    if (fragment.updateAccountChecked) R.drawable.ic_tick else R.drawable.unchecked))
            }
        }
    }
}
