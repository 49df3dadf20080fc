/*
 * Holds the category repository and LiveData slots that coroutine helpers fill with wrapped
 * results; for example, CategoryCustomCategoriesCoroutine writes customPages.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.data.CategoryRepository
import app.h.k.l.z.android.network.models.blogCategories.BlogCategories
import app.h.k.l.z.android.network.models.customApi.pages.CustomPageList

class CategoryViewModel(
    val repository: CategoryRepository
) : ViewModel() {

    /**
     * Written by CategoryCustomCategoriesCoroutine.run, which replaces the whole value on each
     * call.
     */
    val customPages = MutableLiveData<Result<CustomPageList>>()
    val blogCategories = MutableLiveData<Result<BlogCategories>>()
}
