package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the profile screen.
 */
class ProfileRepository(api: ApiService) : BasePresenter(api)
