/*
 * Holds the webview repository and webviewResult, which CustomApiDataFetchBlock fills with the
 * safeApiCall-wrapped custom API response.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.WebviewRepository
import app.h.k.l.z.android.network.models.customApi.webview.CustomApiWebview

class WebViewModel(
    val repository: WebviewRepository
) :  ViewModel()  {

    val webviewResult = MutableLiveData<Result<CustomApiWebview>>()
}
