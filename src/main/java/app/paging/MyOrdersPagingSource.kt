package app.paging

import app.api.Result
import app.data.MyOrdersRepository
import app.viewmodel.BasePresenter
import app.exceptions.SessionException
import app.listeners.EmptyStateListener
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState

/*Paging Source class that provides paging for My Orders section*/
class MyOrdersPagingSource(
    private val repository: MyOrdersRepository,
    private val apiUrl : String,
    private val queryMap: HashMap<String, Any>,
    private val token: String,
    private val emptyStateListener: EmptyStateListener,
):PagingSource<Int, Any>(){

    /**
     * Refresh always reloads from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        return 1
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Any> {
        return try {

            val pageNumber = params.key ?: 1

            //adding page size and page number for pagination
            queryMap["per_page"] = 20
            // queryMap is shared and changed on every load, so per_page and page overwrite the
            // caller's values.
            queryMap["page"] = pageNumber

            when(val result = BasePresenter.safeApiCall { repository.getOrders(apiUrl, token, queryMap) }){
                is Result.Failure -> {
                    // Every failure sets the empty state, even on later pages.
                    emptyStateListener.setEmptyState(true)

                    when {
                        // Only a network error on the first page becomes SessionException. Other
                        // failures get the generic message.
                        result.isNetworkError && pageNumber == 1-> {
                            LoadResult.Error(SessionException())
                        } else -> {
                            LoadResult.Error(Exception("Please try again later"))
                        }
                    }
                }
                is Result.Success -> {

                    val orderList = result.value

                    // The empty state is set for a null or empty list before the null check below.
                    // Only the first page sets it: a later page adds to orders already shown.
                    if (pageNumber == 1)
                        emptyStateListener.setEmptyState(orderList == null || orderList != null && orderList.isEmpty())

                    val listOrders = arrayListOf<Any>()
                    // A null list throws here after the empty state is already set, and the catch
                    // returns it as an error.
                    listOrders.addAll(orderList!!)

                    // Fewer than 20 orders ends paging.
                    LoadResult.Page(
                        data = listOrders,
                        prevKey = if (pageNumber == 1) null else pageNumber - 1,
                        nextKey = if (orderList != null && orderList.isNotEmpty() && orderList.size >= 20) pageNumber + 1 else null
                    )
                }
            }


        } catch (e: Exception) {

            // Return any error as LoadResult.Error
            LoadResult.Error(e)
        }
    }
}
