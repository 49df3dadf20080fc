/*
 * One activity-scoped LiveData that links the review screen to the product screen.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the activity's screens: the id of the product a review was just submitted for, so the
 * product screen reloads its reviews.
 */
class SharedReviewViewModel : ViewModel() {
    /**
     * Holds the last id; nothing clears it, so later observers still receive it.
     */
    val reviewedProductId = MutableLiveData<Int>()
}
