package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.UpdateBillingCall
import app.h.k.l.z.android.network.models.userProfile.UserProfileData
import app.viewmodel.BasePresenter

class UpdateBillingBlock(
    private val viewModel: BillingViewModel,
    val endpoint: String,
    val authorization: String,
    val params: HashMap<String, Any>
) {
    internal lateinit var liveData: MutableLiveData<Result<UserProfileData>>

    suspend operator fun invoke() {
        liveData = viewModel.billingResult
        // authorization and params pass through unchanged; the returned profile replaces billingResult,
        // which must be assigned on the main thread.
        liveData.value = BasePresenter.safeApiCall { UpdateBillingCall(viewModel.repository, endpoint,authorization,params).call() }
    }
}
