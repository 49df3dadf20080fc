package app.data

import app.h.k.l.z.android.network.models.blogCategories.BlogCategories

/**
 * The blog-categories request for BasePresenter.safeApiCall.
 */
fun blogCategoriesRequest(repository: CategoryRepository, url: String): suspend () -> BlogCategories =
    { repository.getBlogCategories(url) }
