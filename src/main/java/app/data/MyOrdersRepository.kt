package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the orders list.
 */
class MyOrdersRepository(api: ApiService) : BasePresenter(api)
