/*
 * Pages posts from the repository by page number and hands the PostsDataItem entries back
 * unchanged, twenty per request. It writes per_page and page into the shared queryMap before each
 * fetch and maps failures the same way the ListItem paging source does.
 */
package app.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.Result
import app.data.PostListRepository
import app.exceptions.SessionException
import app.h.k.l.z.android.network.models.postsData.PostsData
import app.h.k.l.z.android.network.models.postsData.PostsDataItem

class PostPagingSource(
    private val repository: PostListRepository,
    private val apiUrl: String,
    private val queryMap: HashMap<String, Any>
) : PagingSource<Int, PostsDataItem>() {
    /**
     * Every refresh starts again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, PostsDataItem>): Int? = 1
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PostsDataItem> {
        return try {
            val currentPage = params.key ?: 1
            queryMap["per_page"] = 20
            queryMap["page"] = currentPage
            when (val result = repository.fetchPosts(apiUrl, queryMap)) {
                is Result.Failure -> {
                    if (result.isNetworkError) {
                        if (currentPage == 1) LoadResult.Error(SessionException()) else LoadResult.Error(
                            Exception("Please try again later")
                        )
                    } else LoadResult.Error(Exception("Please try again later"))
                }
                is Result.Success -> {
                    val responseItem: PostsData? = result.value
                    val post = arrayListOf<PostsDataItem>()
                    // A null success value throws a NullPointerException here, which the catch
                    // block returns as LoadResult.Error.
                    post.addAll(responseItem!!)
                    LoadResult.Page(
                        post,
                        if (currentPage == 1) null else currentPage - 1,
                        if ((responseItem.isEmpty() || responseItem.size < 20)) null else currentPage + 1
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by fetchPosts or by the null checks above come back as an error
            // result rather than propagating.
            LoadResult.Error(e)
        }
    }
}
