/*
 * Fetches rating data for a URL with integer query parameters, then publishes the result on
 * ReviewsViewModel.ratingData.
 */
package viewmodel

class ReviewRatingCoroutine(
    private val viewModel: ReviewsViewModel,
    private val url: String,
    private val params: HashMap<String, Int>
) {

    suspend fun run() {
        viewModel.ratingData.value =
            viewModel.repository.getRatingData(url, params)
    }
}
