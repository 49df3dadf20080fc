/*
 * Returns the host activity's view-model store for activity-scoped view models, and throws when
 * the fragment is detached.
 */
package app.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier2(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
