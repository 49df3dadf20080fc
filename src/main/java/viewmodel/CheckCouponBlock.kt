package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.CheckCouponCall
import app.h.k.l.z.android.network.models.cart.CouponModelElement
import app.viewmodel.BasePresenter

class CheckCouponBlock(private val viewModel: ApplyCouponViewModel,private val endpoint: String) {
    internal lateinit var liveData: MutableLiveData<Result<List<CouponModelElement>>>

    /**
     * Publishes the coupon check into viewModel.coupons; liveData stays unset, and throws if read,
     * until this runs.
     */
    suspend operator fun invoke() {
        liveData = viewModel.coupons
        liveData.value = BasePresenter.safeApiCall { CheckCouponCall(viewModel.repository,endpoint).call() }
    }
}
