/*
 * Submits a review with its parameters through the reviews repository and stores the outcome on
 * ReviewsViewModel.submitResult.
 */
package viewmodel

class SubmitReviewCoroutine(
    private val viewModel: ReviewsViewModel,
    private val url: String,
    private val params: HashMap<String, Any>
) {

    suspend fun run() {
        viewModel.submitResult.value =
            viewModel.repository.submitReview(url = url, params = params)
    }
}
