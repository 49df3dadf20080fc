package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the wish list.
 */
class WishListRepository(api: ApiService) : BasePresenter(api)
