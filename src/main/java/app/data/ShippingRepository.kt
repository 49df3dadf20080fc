package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of shipping details.
 */
class ShippingRepository(api: ApiService) : BasePresenter(api)
