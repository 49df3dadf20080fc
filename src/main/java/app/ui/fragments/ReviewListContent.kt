/*
 * Fills a lazy column with one ReviewItem per loaded review; an index whose paging item is still
 * null renders nothing.
 */
package app.ui.fragments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.compose.LazyPagingItems
import app.h.k.l.z.android.network.models.reviews.ReviewDataItem

internal class ReviewListContent(private val items: LazyPagingItems<ReviewDataItem>) :
    Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(items.itemCount) { index ->
            val item = items[index]
            if (item != null) {
                ReviewItem(item)
            }
        }
    }
}
