/*
 * Supplies the host activity's view-model store on each call; throws when detached.
 */
package app.ui.fragments

import androidx.fragment.app.Fragment

class OwnerStoreSupplier(private val fragment: Fragment) : () -> Any {
    override operator fun invoke(): Any {
        return fragment.requireActivity().viewModelStore
    }
}
