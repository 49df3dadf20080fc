package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the checkout additional-fields step.
 */
class AdditionalFieldRepository(api: ApiService) : BasePresenter(api)
