/*
 * Fetches the product categories from a given URL and publishes them in categories. safeApiCall
 * wraps the call, so failures arrive as a Result.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.ProductCategoryRepository
import app.h.k.l.z.android.network.models.productCategory.ProductCategoryResponse
import app.viewmodel.BasePresenter

/**
 * The product categories screen: the category tree loaded from the category URL.
 */
class ProductCategoryViewModel(val repository: ProductCategoryRepository) : ViewModel() {
    /**
     * Each load replaces the previous result.
     */
    val categories = MutableLiveData<Result<List<ProductCategoryResponse>>>()

    /**
     * Call on the main thread, because categories is set through LiveData.value.
     */
    suspend fun loadCategories(url: String) {
        categories.value = BasePresenter.safeApiCall { repository.getProductCategories(url) }
    }
}
