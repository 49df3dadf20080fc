package app.data

import app.api.ApiService
import app.viewmodel.BasePresenter

/**
 * Server calls of coupon checks in the cart.
 */
class ApplyCouponRepository(api: ApiService) : BasePresenter(api)
