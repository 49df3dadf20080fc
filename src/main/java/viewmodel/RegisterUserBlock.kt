package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.RegisterUserCall
import app.h.k.l.z.android.network.models.login.LoginData
import app.viewmodel.BasePresenter

class RegisterUserBlock(
    private val viewModel: LoginViewModel,
    val endpoint: String,
    val email: String,
    val password: String
) {
    internal lateinit var liveData: MutableLiveData<Result<LoginData>>

    suspend operator fun invoke() {
        // Shares the login repository but posts to registerResult, so loginResult observers are
        // not triggered by registration.
        liveData = viewModel.registerResult
        liveData.value = BasePresenter.safeApiCall { RegisterUserCall(viewModel.repository, endpoint,email,password).call() }
    }
}
