/*
 * Gives view-model tests a running StoreServer and an ApiService pointed at it, plus helpers that
 * drive Robolectric's main looper until results arrive. Building a Store starts the server, then
 * blocks until the default data is fetched and keeps its endpoints. authorization then signs in
 * through those endpoints, and viewModel builds view models on the app's factory. shown collects a
 * paged flow in the view model's scope and pumps the main looper until a snapshot has items.
 * idleUntil, await and record do the same waiting and watching for LiveData.
 */
package viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import app.api.ApiService
import app.data.LoginRepository
import app.data.UserLoginCall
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

/** The store stand-in as the view-model tests reach it: its ApiService, endpoints and a signed-in token. */
class Store {
    init {
        // Loads android.os.Build on the test thread: an HTTP error resumes its coroutine on an
        // OkHttp thread, where kotlinx.coroutines' first look-up of Build cannot load it.
        android.os.Build.MODEL
    }

    /**
     * Property initializers run in declaration order, so the server must start before api and
     * defaultData, which use its base URL.
     */
    val server: StoreServer = StoreServer.start()
    /**
     * Retrofit rejects a base URL that does not end in "/", hence the added slash.
     */
    val api: ApiService = ServiceLocator.get(
        Retrofit.Builder().baseUrl(server.baseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build()
    )
    /**
     * Blocks construction until the server answers, so every Store starts with its endpoints
     * already known.
     */
    val defaultData = runBlocking { api.getDefaultData(server.baseUrl() + "/api/wc/default", hashMapOf()) }
    /**
     * The !! makes construction throw if the default data has no api_version_info.
     */
    val endpoints: ApiVersionInfo = defaultData.api_version_info!!

    /** The view model the screens get: built by the app's factory from repository. */
    inline fun <reified VM : ViewModel> viewModel(repository: BasePresenter): VM =
        RepositoryViewModelFactory(repository, ApplicationProvider.getApplicationContext<Application>())
            .create(VM::class.java)

    /** "Bearer <token>" for a signed-in user. */
    fun authorization(username: String = "jane@example.com", password: String = "Secret-123"): String {
        val login = runBlocking {
            // The !! throws if the endpoints lack a login URL. Each call signs in afresh with a
            // new LoginRepository.
            UserLoginCall(LoginRepository(api), endpoints.api_ams_wc_login!!.apiUrl!!,
                hashMapOf("username" to username, "password" to password, "login_type" to "0")).call()
        }
        // For example, token_type "Bearer" and access_token "abc" give "Bearer abc".
        return "${login.token_type} ${login.access_token}"
    }

    fun stop() = server.stop()

    /** The items a list shows once the view model's paged flow has loaded (up to 10 s). */
    fun <T : Any> shown(viewModel: ViewModel, flow: Flow<PagingData<T>>): List<T> {
        // Events are ignored because only snapshot() is read.
        val presenter = object : PagingDataPresenter<T>() {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
        }
        // collectLatest drops an older PagingData's collection when a newer one arrives, so the
        // snapshot follows the latest generation. The scope runs on the main looper, which is why
        // the loop below idles it.
        val job = viewModel.viewModelScope.launch { flow.collectLatest { presenter.collectFrom(it) } }
        val deadline = System.currentTimeMillis() + 10_000
        // Stops at the first non-empty snapshot, so the result is only what has loaded by then.
        // Unlike idleUntil, a timeout returns an empty list instead of throwing.
        while (presenter.snapshot().items.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Cancelled so the collection does not outlive the call.
        job.cancel()
        return presenter.snapshot().items
    }
}

/** Runs the main looper until done() holds. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        // Idles first and checks afterwards, so work already posted to the main looper counts
        // before done() is asked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The sleep gives background threads time to post their results to the main looper.
        Thread.sleep(5)
    }
    throw AssertionError("nothing arrived")
}

/** Runs the main looper until the LiveData holds a value. */
fun <T> LiveData<T>.await(): T {
    // A LiveData whose value is null counts as not arrived yet.
    idleUntil { value != null }
    return value!!
}

/** Every value the LiveData gives out from now on. */
fun <T> LiveData<T>.record(): MutableList<T?> {
    val seen = mutableListOf<T?>()
    // LiveData delivers its current value, if it has one, to a new observer, so that value is the
    // first entry. The observer is never removed, and observeForever must run on the main thread.
    observeForever(Observer { seen.add(it) })
    return seen
}
