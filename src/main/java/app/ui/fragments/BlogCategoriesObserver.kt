/*
 * Observes a blog-category result and, on success, turns each category into a CategoryChild row.
 * Those rows replace the fragment's items and the page list's contents. A network failure instead
 * shows the timeout image.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.blogCategories.BlogCategories
import pagelist.CategoryChild

class BlogCategoriesObserver(private val fragment: CategoryListFragment) : Observer<Any?> {

    override fun onChanged(value: Any?) {

        // A null value returns before any view is touched, and a value that is not a Result throws
        // ClassCastException.
        val response: Result<*> = value as Result<*>? ?: return

        if (response is Result.Success<*>) {

            fragment.binding.ivTimeout.visibility = View.GONE

            val categories = response.value as BlogCategories
            val categoryNames = mutableListOf<CategoryChild>()

            categories.map {

                val blogCategory = CategoryChild()
                blogCategory.title = it.name
                // Ids and parents are stored as strings, so a term_id of 12 becomes "12".
                blogCategory.id = it.term_id.toString()
                blogCategory.parent = it.parent.toString()
                categoryNames.add(blogCategory)
            }

            fragment.items.clear()
            fragment.items = categoryNames
            fragment.binding.pageListView.updateList(categoryNames)

        } else if (response is Result.Failure) {
            if (response.isNetworkError) {
                fragment.binding.ivTimeout.visibility = View.VISIBLE
            }
        }
    }

}
