/*
 * Keeps filter and sort state for as long as the activity-scoped view model lives, so the product
 * list and the filter screen share one set of choices. The store's filters and the original
 * options are plain mutable lists shared by reference. The shown options, the chosen filter and
 * the sort are LiveData that the screens observe.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.h.k.l.z.android.network.models.filterSort.FilterResponse
import filter.FilterOption

/**
 * Activity-shared filter and sort state of the product list and the filter screen: the store's
 * filters, the options shown, the chosen filter (query suffix with its options) and the sort.
 */
class FilterSortViewModel : ViewModel() {
    /**
     * Not observed; callers add to and clear it directly.
     */
    val filterResponses = ArrayList<FilterResponse>()
    val attributesLiveData = MutableLiveData<List<FilterOption>>()
    val filterUrlLiveData = MutableLiveData<Pair<String, List<FilterOption>>>()
    private val originalList = ArrayList<FilterOption>()
    /**
     * (order, orderby, applied).
     */
    private val sortList = MutableLiveData<Triple<String, String, Boolean>>()

    /**
     * Returns the field itself, so a caller's changes to the list change the state held here.
     */
    fun getOriginalList() = originalList

    /**
     * Exposed read-only, so setSortList is the only way to change the sort.
     */
    fun getSortList(): LiveData<Triple<String, String, Boolean>> = sortList

    fun setSortList(sort: Triple<String, String, Boolean>) {
        // Main thread only: setValue asserts it.
        sortList.value = sort
    }
}
