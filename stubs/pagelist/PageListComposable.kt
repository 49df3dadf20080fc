package pagelist

import android.text.Html

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.appmysite.baselibrary.custompages.AMSPageListComposeView

/**
 * Stand-in for the UI library's page-list drawing (the library is not served): one row per page
 * of the view (its rendered title decoded), its paged pages if it has them, else the pages given
 * whole; a tap goes to the view's listener.
 */
@Composable
fun PageListComposable(view: AMSPageListComposeView) {
    val paged = view.pagingItems
    if (paged != null) {
        LazyColumn {
            items(paged.itemCount) { index ->
                paged[index]?.let { PageRow(view, it) }
            }
        }
    } else {
        Column {
            for (page in view.pages) PageRow(view, page)
        }
    }
}

@Composable
private fun PageRow(view: AMSPageListComposeView, page: CategoryChild) {
    Text(
        text = Html.fromHtml(page.title.orEmpty(), Html.FROM_HTML_MODE_COMPACT).toString(),
        modifier = Modifier.fillMaxWidth().clickable { view.pageListener?.onPositionItemChanged(page) }.padding(16.dp)
    )
}
