package app.ui.fragments

/**
 * Suspends for as long as posts emits.
 */
suspend fun PostListFragment.getPostDataSort() {
    presenter.posts.collect {
        binding.postList.submitData(it)
    }
}
