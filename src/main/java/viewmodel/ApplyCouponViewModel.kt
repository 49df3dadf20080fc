/*
 * Holds the coupon repository and the coupons LiveData, which CheckCouponBlock fills with the
 * wrapped coupon-check result.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.ApplyCouponRepository
import app.h.k.l.z.android.network.models.cart.CouponModelElement

class ApplyCouponViewModel(val repository: ApplyCouponRepository) :ViewModel() {
    val coupons = MutableLiveData<Result<List<CouponModelElement>>>()
}
