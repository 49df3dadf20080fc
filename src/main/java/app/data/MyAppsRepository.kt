package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the my-apps list.
 */
class MyAppsRepository(api: ApiService) : BasePresenter(api)
