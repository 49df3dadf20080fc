/*
 * Sends the blog-categories request through safeApiCall and stores the result; value assignment
 * needs the main thread.
 */
package viewmodel

import app.data.blogCategoriesRequest
import app.viewmodel.BasePresenter

/** Blog-categories fetch. */
suspend fun CategoryViewModel.loadBlogCategories(url: String) {
    blogCategories.value = BasePresenter.safeApiCall(blogCategoriesRequest(repository, url))
}
