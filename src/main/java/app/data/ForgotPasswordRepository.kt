package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of the forgot-password screen.
 */
class ForgotPasswordRepository(api: ApiService) : BasePresenter(api)
