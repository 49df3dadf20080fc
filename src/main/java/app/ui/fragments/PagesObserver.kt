/*
 * Fills the page list when the pages request finishes. Pages are sorted by title, added to the
 * fragment's list and turned into CategoryChild entries for the page list view.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.pagesData.PagesData
import pagelist.CategoryChild

class PagesObserver(private val fragment: PageListFragment) : Observer<Result<PagesData>?> {
    override fun onChanged(data: Result<PagesData>?) {
        // A null result is ignored and leaves the progress bar as it is; any other result hides
        // it.
        data?.let {
            fragment.binding.progressBar.visibility = View.GONE
            if (it is Result.Success<*>) {
                val pages = (it as Result.Success<PagesData>).value
                if (pages.size > 1) {
                    pages.sortWith(PageTitleComparator())
                }
                // The sort happens in place first, so the fragment's list also gets the sorted
                // order; each emission appends to that list rather than replacing it.
                fragment.pages.addAll(pages)
                val pageNavigationData = ArrayList<CategoryChild>()
                for (page in pages) {
                    val categoryChild = CategoryChild()
                    categoryChild.title = page.title?.rendered
                    categoryChild.id = page.id.toString()
                    categoryChild.parent = page.parent.toString()
                    pageNavigationData.add(categoryChild)
                }
                fragment.binding.amsPageListView.setPagesList(pageNavigationData)
            } else if (it is Result.Failure && it.isNetworkError) {
                fragment.binding.amsPageListView.showNoInternet()
            }
        }
    }
}
