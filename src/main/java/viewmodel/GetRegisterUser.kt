/*
 * Registers a user with params and puts the response, wrapped by safeApiCall, into loginData.
 */
package viewmodel

import app.viewmodel.BasePresenter

suspend fun RegisterViewModel.getRegisterUser(wooEndPoint: String, params: HashMap<String, Any>) {
    loginData.value = BasePresenter.safeApiCall {
        repository.getRegisterUser(wooEndPoint, params)
    }
}
