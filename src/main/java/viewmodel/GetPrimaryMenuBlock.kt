package viewmodel

import androidx.lifecycle.MutableLiveData
import app.api.Result
import app.data.GetPrimaryMenuCall
import app.viewmodel.BasePresenter

class GetPrimaryMenuBlock(private val viewModel: MenuViewModel,val storeId:String,val locale:String) {
    /**
     * The result is typed Any, so observers must cast it; storeId and locale pass through
     * unchanged.
     */
    internal lateinit var liveData: MutableLiveData<Result<Any>>

    suspend operator fun invoke() {
        liveData = viewModel.secondaryMenu
        liveData.value = BasePresenter.execute(GetPrimaryMenuCall(viewModel.repository,storeId,locale))
    }
}
