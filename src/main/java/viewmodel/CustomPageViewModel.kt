/*
 * Loads one page of custom posts from a URL through the repository and publishes the result,
 * success or failure, in customPosts for the screen to observe.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.CustomPageRepository
import app.h.k.l.z.android.network.models.postsData.PostsData

/**
 * The custom page screen's view model; the factory builds it from its repository.
 */
class CustomPageViewModel(val repository: CustomPageRepository) : ViewModel() {
    /**
     * Holds the latest result only; each loadCustomPosts call replaces it.
     */
    val customPosts = MutableLiveData<Result<PostsData>>()

    /**
     * Call on the main thread, because customPosts is set through LiveData.value.
     */
    suspend fun loadCustomPosts(url: String) {
        // The repository already returns a Result, so no safeApiCall wrapper is used here.
        customPosts.value = repository.getCustomPosts(url)
    }
}
