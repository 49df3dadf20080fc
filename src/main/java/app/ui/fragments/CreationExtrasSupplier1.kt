/*
 * Supplies the host activity's default view-model creation extras, giving view models activity
 * scope, and throws if the fragment is detached.
 */
package app.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasSupplier1(val fragment: Fragment) : () -> CreationExtras {
    override fun invoke(): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras
}
