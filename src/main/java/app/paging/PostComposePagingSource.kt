/*
 * Loads posts from the repository one page at a time, twenty per request, and turns each returned
 * entry into a ListItem with a plain-text title and excerpt, a formatted date, an image URL and
 * the first author's name. Each load writes per_page and page into the shared queryMap before
 * fetching, so the caller's map is changed on every call. A network failure on the first page
 * becomes a SessionException, and any other failure becomes a generic retry error. A page with
 * fewer than twenty entries ends forward paging.
 */
package app.paging

import android.text.Html
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.Result
import app.data.PostListRepository
import app.exceptions.SessionException
import app.h.k.l.z.android.network.models.postsData.PostsData
import app.models.ListItem
import utils.PriceFormatter

class PostComposePagingSource(
    private val repository: PostListRepository,
    private val apiUrl: String,
    private val queryMap: HashMap<String, Any>
) : PagingSource<Int, ListItem>() {
    /**
     * Every refresh restarts from page 1 and ignores the anchor position in state.
     */
    override fun getRefreshKey(state: PagingState<Int, ListItem>): Int? = 1
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ListItem> {
        return try {
            val currentPage = params.key ?: 1
            // The map is written in place, so after each load it still holds the last requested
            // page number.
            queryMap["per_page"] = 20
            queryMap["page"] = currentPage
            when (val result = repository.fetchPosts(apiUrl, queryMap)) {
                is Result.Failure -> {
                    if (result.isNetworkError) {
                        // Only page 1 maps a network error to SessionException, while later pages
                        // get a generic retry error so the items already loaded stay on screen.
                        if (currentPage == 1) LoadResult.Error(SessionException()) else LoadResult.Error(
                            Exception("Please try again later")
                        )
                    } else LoadResult.Error(Exception("Please try again later"))
                }
                is Result.Success -> {
                    val responseItem: PostsData? = result.value
                    val post = arrayListOf<ListItem>()
                    responseItem?.forEach { str ->
                        val item = ListItem()
                        item.title = Html.fromHtml(str.title.rendered ?: "", Html.FROM_HTML_MODE_LEGACY).toString()
                        item.id = str.id.toString()
                        str.excerpt?.let {
                            val data = it.rendered
                            // A null or empty rendered excerpt becomes an empty string, and an
                            // entry with no excerpt object leaves item.excerpt untouched.
                            item.excerpt = if (data.isNullOrEmpty()) "" else Html.fromHtml(data, Html.FROM_HTML_MODE_COMPACT).toString()
                        }
                        item.date = PriceFormatter.formatDate(str.date)
                        item.image =
                            if (str.featured_image_src.isNullOrEmpty()) (if ((str.source_url.isNullOrEmpty())) "" else str.source_url) else str.featured_image_src
                        item.sticky = str.sticky
                        item.isPost = true
                        item.link = str.link
                        if (!str._embedded?.author.isNullOrEmpty()) {
                            // Only the first embedded author is read, and the guard above skips
                            // this when the list is null or empty.
                            item.author = str._embedded?.author!![0].name ?: ""
                        }
                        post.add(item)
                    }
                    LoadResult.Page(
                        post,
                        if (currentPage == 1) null else currentPage - 1,
                        if ((responseItem!!.isEmpty() || responseItem.size < 20)) null else currentPage + 1
                    )
                }
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
