package viewmodel

import app.data.UpdateBillingCall
import app.viewmodel.BasePresenter

class UpdateBillingBlock(
    private val viewModel: BillingViewModel,
    val endpoint: String,
    val authorization: String,
    val params: HashMap<String, Any>
) {
    suspend operator fun invoke() {
        // authorization and params pass through unchanged; the returned profile replaces billingResult,
        // which must be assigned on the main thread.
        viewModel.billingResult.value = BasePresenter.safeApiCall { UpdateBillingCall(viewModel.repository, endpoint,authorization,params).call() }
    }
}
