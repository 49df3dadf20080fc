package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the cart.
 */
class CartRepository(api: ApiService) : BasePresenter(api)
