/*
 * Two loaders for the detail view model that request a single item by id through the repository's
 * query map and publish the wrapped result.
 */
package viewmodel

import app.viewmodel.BasePresenter

/** Post-detail fetch: the posts of url with the one id. Main thread only (LiveData value). */
suspend fun DetailsViewModel.loadPostDetail(url: String, postId: String) {
    postDetail.value = BasePresenter.safeApiCall { repository.getPostDetail(url, hashMapOf<String, Any>("include" to postId)) }
}

/** Page-detail fetch: the pages of url with the one id. Main thread only (LiveData value). */
suspend fun DetailsViewModel.loadPageDetail(url: String, pageId: String) {
    // Uses the same query shape as loadPostDetail, but the result goes to pageDetail.
    pageDetail.value = BasePresenter.safeApiCall { repository.getPageDetail(url, hashMapOf("include" to pageId)) }
}
