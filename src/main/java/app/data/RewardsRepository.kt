package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of points and rewards.
 */
class RewardsRepository(api: ApiService) : BasePresenter(api)
