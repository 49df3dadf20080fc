package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of post details and related posts.
 */
class DetailsRepository(api: ApiService) : BasePresenter(api)
