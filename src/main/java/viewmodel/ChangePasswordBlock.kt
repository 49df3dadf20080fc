package viewmodel

import app.data.ChangePasswordCall
import app.viewmodel.BasePresenter

class ChangePasswordBlock(private val viewModel: ProfileViewModel,
                          val endpoint: String,
                          val authorization: String,
                            val passwords: HashMap<String, String>
) {
    /**
     * endpoint, authorization and passwords go straight to ChangePasswordCall; the result replaces
     * changePasswordResult and must be assigned on the main thread.
     */
    suspend operator fun invoke() {
        viewModel.changePasswordResult.value = BasePresenter.safeApiCall {
            ChangePasswordCall(
                viewModel.repository,
                endpoint,
                authorization,
                passwords
            ).call()
        }
    }

}
