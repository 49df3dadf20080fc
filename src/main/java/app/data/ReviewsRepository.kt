package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of product reviews.
 */
class ReviewsRepository(api: ApiService) : BasePresenter(api)
