package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.customApi.pages.CustomPageList
import app.h.k.l.z.android.network.models.customApi.pages.CustomPageListItem
import pagelist.CategoryChild

/**
 * Observer for listening to changes in the list of custom pages (`CustomPageList`).
 * When the page list is successfully loaded, it passes the new data to the page list view.
 * If a network error occurs, it shows a timeout view instead.
 */
class PageListObserver(private val host: CategoryListFragment) : Observer<Result<CustomPageList>?> {

    // This will be triggered when the observed `LiveData` changes
    override fun onChanged(result: Result<CustomPageList>?) {
        // A null result is ignored, so the current list and the timeout view stay as they are.
        if (result != null) {
            when (result) {
                is Result.Success -> {
                    host.binding.ivTimeout.visibility = View.GONE // Hide timeout view if successful

                    val pageList = result.value as CustomPageList
                    // Each page becomes a CategoryChild, and its id and parent are turned into
                    // strings through templates.
                    val arrayList = ArrayList<CategoryChild>()

                    // Iterate through each page in the custom page list
                    for (page in pageList) {
                        val categoryChild = CategoryChild()
                        categoryChild.title = page.name  // Set the category name
                        categoryChild.id = "${page.id}"      // Set page ID
                        categoryChild.parent= "${page.parent}"

                        val url = page.link

                        arrayList.add(categoryChild)
                    }

                    // Clear the existing items and replace them with the new data
                    host.items.clear()
                    // The fragment keeps the same list instance that is handed to the view below.
                    host.items = arrayList

                    // Pass the new list to the page list view to update the UI
                    host.binding.pageListView.updateList(arrayList)
                }

                is Result.Failure -> {
                    // If there's a network error, show the timeout view
                    if (result.isNetworkError) {
                        // Failures that are not network errors leave the timeout view unchanged.
                        host.binding.ivTimeout.visibility = View.VISIBLE
                    }
                }

                else -> {
                }
            }
        }
    }

}
