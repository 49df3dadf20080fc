/*
 * Registers a user with the given email and password through the login repository and publishes
 * the safeApiCall-wrapped result to registerResult.
 */
package viewmodel

import app.data.RegisterUserCall
import app.viewmodel.BasePresenter

class RegisterUserBlock(
    private val viewModel: LoginViewModel,
    val endpoint: String,
    val email: String,
    val password: String
) {
    suspend operator fun invoke() {
        viewModel.registerResult.value = BasePresenter.safeApiCall { RegisterUserCall(viewModel.repository, endpoint,email,password).call() }
    }
}
