package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of category lists.
 */
class CategoryRepository(api: ApiService) : BasePresenter(api)
