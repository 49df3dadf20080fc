/*
 * Loads product reviews page by page for the Paging library and returns them exactly as the
 * repository delivers them. Each load writes per_page 20 and the page number into the queryMap
 * passed in. A response with 20 or more reviews gets a next key, and page 1 has no previous key.
 */
package app.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.Result
import app.exceptions.SessionException
import app.data.ReviewsRepository
import app.h.k.l.z.android.network.models.reviews.Review
import app.viewmodel.BasePresenter

class ReviewsPagingSource(
    private val repository: ReviewsRepository,
    private val apiUrl: String,
    private val queryMap: HashMap<String, Any>
) : PagingSource<Int, Review>() {
    /**
     * A refresh always restarts at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Review>): Int = 1

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Review> {
        try {
            val page: Int = params.key ?: 1
            queryMap["per_page"] = 20
            queryMap["page"] = page

            return when (val response = BasePresenter.safeApiCall { repository.reviewsPage(apiUrl, queryMap) }) {
                is Result.Success -> {

                    // For example, page 3 with 20 reviews gives next key 4, while 12 reviews on
                    // that page end paging.
                    val nextPage = if (response.value.isNotEmpty() && response.value.size >= 20) {
                        page + 1
                    } else {
                        null
                    }

                    // The response is copied into a new ArrayList before it goes into the page.
                    val list = ArrayList(response.value)

                    LoadResult.Page(
                        data = list,
                        prevKey = if (page == 1) null else page - 1,
                        nextKey = nextPage
                    )
                }

                is Result.Failure -> {
                    // A network error is reported as a SessionException. Any other failure gets a
                    // generic retry message.
                    if (response.isNetworkError) return LoadResult.Error(SessionException())
                    LoadResult.Error(Exception("Please try again later"))
                }
            }
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }
}
