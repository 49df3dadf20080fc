package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the address screen.
 */
class AddressRepository(api: ApiService) : BasePresenter(api)
