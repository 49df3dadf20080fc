/*
 * Passes each value from presenter.posts to binding.postList.submitData, in the order it arrives.
 */
package app.ui.fragments

/**
 * Suspends for as long as posts emits.
 */
suspend fun PostListFragment.collectPosts() {
    presenter.posts.collect {
        binding.postList.submitData(it)
    }
}
