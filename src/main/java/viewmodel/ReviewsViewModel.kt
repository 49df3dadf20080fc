/*
 * Provides paged reviews built from a mutable query and parameters, and keeps LiveData for rating
 * data and submission results that coroutine helpers fill.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.api.Result
import app.data.ReviewsRepository
import app.h.k.l.z.android.network.models.reviewRating.ReviewRatingData
import app.h.k.l.z.android.network.models.submitReview.SubmitReviewData
import app.paging.ReviewsPagingSource

class ReviewsViewModel(
    val repository: ReviewsRepository
): ViewModel() {

    /**
     * The paging source factory reads query and params when a source is created, so edits apply
     * only after the current source is invalidated.
     */
    var query: String = ""
    var params = hashMapOf<String, Any>()
    /**
     * The Pager loads pages of size 5, and cachedIn keeps the loaded pages in viewModelScope so
     * collectors that resubscribe reuse them.
     */
    val pagingFlow = Pager(
        config = PagingConfig(5),
        initialKey = null,
        pagingSourceFactory = { ReviewsPagingSource(repository, query, params) }
    ).flow.cachedIn(viewModelScope)

    /**
     * Filled by ReviewRatingCoroutine, while submitResult is filled by SubmitReviewCoroutine.
     */
    val ratingData = MutableLiveData<Result<ReviewRatingData>>()
    val submitResult = MutableLiveData<Result<SubmitReviewData>>()
}
