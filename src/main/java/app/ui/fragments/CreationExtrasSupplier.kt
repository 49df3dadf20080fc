/*
 * Supplies the host activity's default view-model creation extras on each call; throws when
 * detached.
 */
package app.ui.fragments

import androidx.fragment.app.Fragment

class CreationExtrasSupplier(private val fragment: Fragment) : () -> Any {
    override operator fun invoke(): Any {
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
