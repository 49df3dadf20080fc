/*
 * Sends one coupon check through the view model's repository and wraps it with safeApiCall.
 */
package viewmodel

import app.data.CheckCouponCall
import app.viewmodel.BasePresenter

class CheckCouponBlock(private val viewModel: ApplyCouponViewModel,private val endpoint: String) {
    /**
     * Publishes the coupon check into viewModel.coupons.
     */
    suspend operator fun invoke() {
        // Assigning value directly requires this coroutine to resume on the main thread.
        viewModel.coupons.value = BasePresenter.safeApiCall { CheckCouponCall(viewModel.repository,endpoint).call() }
    }
}
