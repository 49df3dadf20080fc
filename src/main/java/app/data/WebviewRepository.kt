package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of web views and custom API pages.
 */
class WebviewRepository(api: ApiService) : BasePresenter(api)
