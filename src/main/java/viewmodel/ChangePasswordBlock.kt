package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.ChangePasswordCall
import app.h.k.l.z.android.network.models.changePassword.ChangePasswordData
import app.viewmodel.BasePresenter

class ChangePasswordBlock(private val viewModel: ProfileViewModel,
                          val endpoint: String,
                          val authorization: String,
                            val passwords: HashMap<String, String>
) {
    internal lateinit var liveData: MutableLiveData<Result<ChangePasswordData>>

    /**
     * endpoint, authorization and passwords go straight to ChangePasswordCall; the result replaces
     * changePasswordResult and must be assigned on the main thread.
     */
    suspend operator fun invoke() {
        liveData = viewModel.changePasswordResult
        liveData.value = BasePresenter.safeApiCall {
            ChangePasswordCall(
                viewModel.repository,
                endpoint,
                authorization,
                passwords
            ).call()
        }
    }

}
