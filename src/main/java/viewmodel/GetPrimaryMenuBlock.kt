package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.GetPrimaryMenuCall
import app.h.k.l.z.android.network.models.customMenu.CustomMenu
import app.viewmodel.BasePresenter

class GetPrimaryMenuBlock(private val viewModel: MenuViewModel,val endpoint:String,val menuName:String) {
    /**
     * endpoint and menuName pass through unchanged.
     */
    internal lateinit var liveData: MutableLiveData<Result<CustomMenu>>

    suspend operator fun invoke() {
        liveData = viewModel.customMenu
        liveData.value = BasePresenter.safeApiCall { GetPrimaryMenuCall(viewModel.repository,endpoint,menuName).call() }
    }
}
