/*
 * Loads custom API details for a URL and places them in DetailsViewModel's LiveData.
 */
package viewmodel

class CustomApiDetailsCoroutine(
    private val viewModel: DetailsViewModel,
    private val url: String
) {
    suspend fun run() {
        viewModel.customApiDetails.value =
            viewModel.repository.getCustomApiDetails(url)
    }
}
