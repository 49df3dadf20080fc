package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of payment methods and orders.
 */
class PaymentsRepository(api: ApiService) : BasePresenter(api)
