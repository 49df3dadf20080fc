package app.ui.fragments

import viewmodel.PostListViewModel

/**
 * Suspends for as long as posts emits. The cast throws unless presenter is a PostListViewModel.
 */
suspend fun PostListFragment.getPostDataSort() {
    (presenter as PostListViewModel).posts.collect {
        binding.postList.submitData(it)
    }
}
