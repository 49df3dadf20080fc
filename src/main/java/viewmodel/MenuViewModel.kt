/*
 * Keeps two menu results of the same type in separate LiveData, so each menu is observed on its
 * own.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.MenuRepository
import app.h.k.l.z.android.network.models.customMenu.CustomMenu

class MenuViewModel(
    val repository: MenuRepository
) : ViewModel() {

    val customMenu = MutableLiveData<Result<CustomMenu>>()
    /**
     * Filled by loadSecondaryMenu.
     */
    val secondaryMenu = MutableLiveData<Result<CustomMenu>>()
}
