/*
 * Pages global custom search results, twenty per request, against a caller-supplied URL and query
 * map. Each load writes the page size and page number into that shared map and calls the
 * repository through BasePresenter.safeApiCall. A success becomes a page of untyped items, and a
 * failure becomes a generic error.
 */
package app.paging

import app.api.Result
import app.h.k.l.z.android.network.models.postsData.PostsData
import app.data.CustomSearchRepository
import app.viewmodel.BasePresenter
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState

/*Paging Source class that provides paging for custom search in global search*/
class CustomSearchPagingSource(
    private val repository: CustomSearchRepository,
    private val apiUrl : String,
    private val queryMap: HashMap<String, Any>
): PagingSource<Int, Any>(){

    /**
     * Refresh always restarts at page 1, whatever the scroll position.
     */
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        return 1
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        return try {

            val pageNumber = params.key ?: 1

            //adding page size and page number for pagination
            queryMap["per_page"] = 20
            // The map is changed in place, so after a load the caller's map holds the page that
            // was last requested.
            queryMap["page"] = pageNumber

            when(val result = BasePresenter.safeApiCall { repository.getSearchResults(apiUrl, queryMap) }){
                is Result.Failure -> {
                    LoadResult.Error(Exception("Please try again later"))
                }
                is Result.Success -> {

                    val searchResult = result.value as PostsData

                    val listData = arrayListOf<Any>()
                    listData.addAll(searchResult)

                    // For example, 20 results on page 2 give keys 1 and 3, while 5 results set
                    // nextKey to null and stop paging.
                    LoadResult.Page(
                        data = listData,
                        prevKey = if (pageNumber == 1) null else pageNumber - 1,
                        nextKey = if (searchResult.isNotEmpty() && searchResult.size >= 20) pageNumber + 1 else null
                    )
                }
            }

        } catch (e: Exception) {

            // Return any error as LoadResult.Error
            LoadResult.Error(e)
        }
    }
}
