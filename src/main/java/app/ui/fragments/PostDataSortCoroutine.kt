package app.ui.fragments

import viewmodel.PostListViewModel

/**
 * Suspends for as long as postData emits. The cast throws unless viewModel is a PostListViewModel.
 */
suspend fun CustomPostComposeListFragment.getPostDataSort() {
    (viewModel as PostListViewModel).postData.collect {
        binding.adapter.submitData(it)
    }
}
