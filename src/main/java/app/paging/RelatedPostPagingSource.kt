/*
 * Loads related posts page by page for the Paging library and turns each one into a ListItem,
 * skipping the post whose id equals excludeId. Each load writes the page size and page number into
 * the queryMap passed in, so that map is changed in place. A failed result or a thrown exception
 * becomes LoadResult.Error.
 */
package app.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.api.Result
import app.data.DetailsRepository
import app.models.ListItem
import app.viewmodel.BasePresenter

class RelatedPostPagingSource(val repository: DetailsRepository, private val apiUrl: String, private val queryMap: HashMap<String, Any>, private val excludeId: Int) :
    PagingSource<Int, ListItem>() {
    /**
     * A refresh always starts again at page 1 and ignores the anchor position in state.
     */
    override fun getRefreshKey(state: PagingState<Int, ListItem>): Int = 1

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ListItem> {
        try {
            val page: Int = params.key ?: 1
            queryMap["per_page"] = 20
            queryMap["page"] = page

            return when (val response = BasePresenter.safeApiCall { repository.relatedPosts(apiUrl, queryMap) }) {
                is Result.Success -> {
                    val relatedPostsArray = ArrayList<ListItem>()
                    for (it in response.value) {
                        if (excludeId != it.id) {
                            val relatedPost = ListItem()
                            relatedPost.image = it.featured_image_src
                            relatedPost.title = it.title.rendered
                            relatedPost.date = it.date
                            relatedPost.id = it.id.toString()

                            relatedPostsArray.add(relatedPost)
                        }
                    }

                    // The next key is judged on the raw response size, not on the filtered list.
                    // For example, a page of 20 posts that includes the excluded one shows only 19
                    // items but still asks for page + 1.
                    val nextPage = if (response.value.isNotEmpty() && response.value.size >= 20) {
                        page + 1
                    } else {
                        null
                    }

                    LoadResult.Page(
                        data = relatedPostsArray,
                        prevKey = if (page == 1) null else page - 1,
                        nextKey = nextPage
                    )
                }

                is Result.Failure -> {
                    LoadResult.Error(Exception("Please try again later"))
                }

            }
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }
}
