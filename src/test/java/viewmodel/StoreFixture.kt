package viewmodel

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import app.api.ApiService
import app.h.k.l.z.android.network.models.defaultData.ApiVersionInfo
import app.viewmodel.BasePresenter
import app.viewmodel.RepositoryViewModelFactory
import di.ServiceLocator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import store.StoreServer

/**
 * The store stand-in with the app's ApiService on it, its endpoint URLs (from its default data)
 * and view models built by the app's factory.
 */
class StoreFixture {
    init {
        // Loads android.os.Build on the test thread: an HTTP error resumes its coroutine on an
        // OkHttp thread, where kotlinx.coroutines' first look-up of Build cannot load it.
        android.os.Build.MODEL
    }

    val server: StoreServer = StoreServer.start()
    val api: ApiService = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", emptyMap()) }
    val urls: ApiVersionInfo = defaultData.api_version_info!!

    fun <T : ViewModel> viewModel(repository: BasePresenter, modelClass: Class<T>): T =
        RepositoryViewModelFactory(repository, null).create(modelClass)

    /** The items a list shows once the view model's paged flow has loaded (up to 10 s). */
    fun <T : Any> shown(viewModel: ViewModel, flow: Flow<PagingData<T>>): List<T> {
        val presenter = object : PagingDataPresenter<T>() {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
        }
        val job = viewModel.viewModelScope.launch { flow.collectLatest { presenter.collectFrom(it) } }
        val deadline = System.currentTimeMillis() + 10_000
        while (presenter.snapshot().items.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        job.cancel()
        return presenter.snapshot().items
    }
}
