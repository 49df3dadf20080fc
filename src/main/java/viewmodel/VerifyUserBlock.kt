/*
 * Verifies a username and briefly publishes the result to verifyUserResult.
 */
package viewmodel

import app.data.VerifyUserCall
import app.viewmodel.BasePresenter

class VerifyUserBlock(
    private val viewModel: LoginViewModel,
    val endpoint: String,
    val username: String
) {
    suspend operator fun invoke() {
        viewModel.verifyUserResult.value = BasePresenter.safeApiCall { VerifyUserCall(viewModel.repository, endpoint,username).call() }
        // Active observers receive the result, then null; observers that attach later see only
        // null.
        viewModel.verifyUserResult.value = null
    }
}
