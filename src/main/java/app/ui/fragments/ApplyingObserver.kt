package app.ui.fragments

import android.util.Log
import androidx.lifecycle.Observer

/**
 * Follows the activity's coupon check (CouponViewModel.isApplying) during the additional-fields
 * step; it only logs it.
 */
object ApplyingObserver : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        Log.d("AdditionalFields", "coupon applying: $value")
    }
}
