/*
 * Fetches the custom categories for a URL and publishes the repository result through the view
 * model's LiveData.
 */
package viewmodel

class CategoryCustomCategoriesCoroutine(
    private val viewModel: CategoryViewModel,
    private val url: String
) {
    suspend fun run() {
        viewModel.customPages.value =
            viewModel.repository.getCustomCategories(url)
    }
}
