package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.VerifyUserCall
import app.h.k.l.z.android.network.models.login.VerifyUserData
import app.viewmodel.BasePresenter

class VerifyUserBlock(
    private val viewModel: LoginViewModel,
    val endpoint: String,
    val username: String
) {
    internal lateinit var liveData: MutableLiveData<Result<VerifyUserData>>

    suspend operator fun invoke() {
        liveData = viewModel.verifyUserResult
        liveData.value = BasePresenter.safeApiCall { VerifyUserCall(viewModel.repository, endpoint,username).call() }
        // Cleared right after posting, so active observers see the result once and later observers
        // are not replayed a stale one.
        viewModel.verifyUserResult.value = null
    }
}
