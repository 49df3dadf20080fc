/*
 * Holds the billing repository and billingResult, which UpdateBillingBlock replaces with the
 * profile that a billing update returns.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.BillingDetailsPresenter
import app.h.k.l.z.android.network.models.userProfile.UserProfileData

class BillingViewModel(
    val repository: BillingDetailsPresenter
) : ViewModel() {
    val billingResult = MutableLiveData<Result<UserProfileData>>()
}
