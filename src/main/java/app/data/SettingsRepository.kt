package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the settings screen.
 */
class SettingsRepository(api: ApiService) : BasePresenter(api)
