/*
 * Holds three independent results for the detail screen; the class has no loading code, as the
 * loaders are extension functions that assign these fields on the main thread.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.DetailsRepository
import app.h.k.l.z.android.network.models.customApi.webview.CustomApiWebview
import app.h.k.l.z.android.network.models.pageDetailResponse.PageDetailResponse
import app.h.k.l.z.android.network.models.postDetailResponse.PostDetailResponse

/**
 * The post detail screen: the custom-API item written by CustomApiDetailsCoroutine, and the post
 * or page written by the loaders in LoadPostAndPageDetail.
 */
class DetailsViewModel(val repository: DetailsRepository) : ViewModel() {
    val customApiDetails = MutableLiveData<Result<CustomApiWebview>>()
    val postDetail = MutableLiveData<Result<PostDetailResponse>>()
    /**
     * Filled by loadPageDetail, which asks for pages rather than posts.
     */
    val pageDetail = MutableLiveData<Result<PageDetailResponse>>()
}
