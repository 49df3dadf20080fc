package app.ui.fragments

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState

/**
 * A load state listener for the orders adapter.
 *
 * It logs a generic error message when the refresh of the paging source fails,
 * and ignores the loading and not-loading states.
 */
object OrderStateErrorLogger : (CombinedLoadStates) -> Unit {
    override fun invoke(state: CombinedLoadStates) {
        // Only the source refresh state is checked. Append and prepend errors are not logged, and
        // neither is the error itself.
        when (state.source.refresh) {
            is LoadState.Loading -> {}
            is LoadState.NotLoading -> {}
            is LoadState.Error -> {
                android.util.Log.d("onError","------------------")
            }
        }

    }

}
