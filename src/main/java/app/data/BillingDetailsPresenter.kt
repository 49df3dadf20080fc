package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the billing details form.
 */
class BillingDetailsPresenter(api: ApiService) : BasePresenter(api)
