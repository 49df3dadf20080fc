/*
 * Pages the list of web-view pages, twenty per request, and turns each result into a CategoryChild
 * with a title, an id and a parent id. Every load writes the page size and page number into the
 * shared query map and calls the repository through BasePresenter.safeApiCall. The PagesListener
 * is told about each successful raw page and about a network failure on the first page, so the
 * screen can react outside the paged list.
 */
package app.paging

import app.api.Result
import app.h.k.l.z.android.network.models.pagesData.PagesData
import app.data.PageListRepository
import app.viewmodel.BasePresenter
import app.listeners.PagesListener
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import pagelist.CategoryChild

/*Paging Source class that provides paging for all web-view pages section*/
class PagesPagingSource(
    private val repository: PageListRepository,
    private val apiUrl : String,
    private val queryMap: HashMap<String, Any>,
    private val pagesCallback: PagesListener
): PagingSource<Int, CategoryChild>(){

    /**
     * The scroll position is ignored, and refresh reloads from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CategoryChild>): Int? {
        return 1
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CategoryChild> {
        return try {
            // A null key marks the initial load.
            val pageNumber = params.key ?: 1

            //adding page size and page number for pagination
            queryMap["per_page"] = 20
            queryMap["page"] = pageNumber

            when(val result = BasePresenter.safeApiCall { repository.getPages(apiUrl, queryMap) }){
                is Result.Failure -> {
                    if(result.isNetworkError && pageNumber == 1){
                        // Only a network failure on the first page signals an empty screen.
                        // Failures on later pages just return the error.
                        pagesCallback.onEmpty()
                    }
                    LoadResult.Error(Exception("Please try again later"))
                }
                is Result.Success -> {
                    val pagesList = result.value as PagesData

                    // The callback gets each raw page before it is mapped, once per successful
                    // load, so appended pages reach it one at a time.
                    pagesCallback.onPagesLoaded(pagesList)

                    val listData = arrayListOf<CategoryChild>()

                    for (page in pagesList){
                        val category = CategoryChild()
                        category.title = page.title?.rendered
                        // The numeric id and parent are stored as strings through toString.
                        category.id = page.id.toString()
                        category.parentId = page.parent.toString()

                        listData.add(category)
                    }

                    LoadResult.Page(
                        data = listData,
                        prevKey = if (pageNumber == 1) null else pageNumber - 1,
                        nextKey = if (pagesList.isNotEmpty() && pagesList.size >= 20) pageNumber + 1 else null
                    )
                }
                else -> {
                    // Any other Result subtype gets the same generic error as a failure.
                    LoadResult.Error(Exception("Please try again later"))
                }
            }
        } catch (e: Exception) {

            // Return any error as LoadResult.Error
            LoadResult.Error(e)
        }
    }
}
