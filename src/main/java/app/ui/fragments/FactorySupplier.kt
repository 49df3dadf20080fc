/*
 * Supplies the host activity's default view-model factory on each call; throws when detached.
 */
package app.ui.fragments

import androidx.fragment.app.Fragment

class FactorySupplier(private val fragment: Fragment) : () -> Any {
    override operator fun invoke(): Any {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
