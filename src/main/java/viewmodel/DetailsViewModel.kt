package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.DetailsRepository
import app.h.k.l.z.android.network.models.customApi.webview.CustomApiWebview

/**
 * The post detail screen: the custom-API item written by CustomApiDetailsCoroutine.
 */
class DetailsViewModel(val repository: DetailsRepository) : ViewModel() {
    val customApiDetails = MutableLiveData<Result<CustomApiWebview>>()
}
