/*
 * Sends a reset-link request for an email through the repository and publishes the outcome in
 * result. safeApiCall turns HTTP and network failures into Failure values.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.ForgotPasswordRepository
import app.h.k.l.z.android.network.models.forgotPassword.ForgotPasswordData
import app.viewmodel.BasePresenter

/** The forgot-password screen's view model: asks the store to mail a reset link. */
class ForgotPasswordViewModel(val repository: ForgotPasswordRepository) : ViewModel() {

    /**
     * Holds the latest reply only, because each request replaces it.
     */
    val result = MutableLiveData<Result<ForgotPasswordData>>()

    /**
     * Call on the main thread; the reply replaces result.
     */
    suspend fun sendResetLinkRequest(apiUrl: String, email: String) {
        result.value = BasePresenter.safeApiCall { repository.sendResetLink(apiUrl, email) }
    }
}
