package app.listview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Stand-in for the UI library's product list view (the library is not served): a loader, title,
 * filter and sort rows over a list and a grid of the items its adapters page in; the screen sets
 * the adapters and layout managers and the view shows the list or the grid as told. Taps on items
 * go to the listener.
 */
class PostListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var isListView = true
    var isGridView = false

    var listAdapter: PostListAdapter? = null
    var pagingAdapter: PostListAdapter? = null

    val titleView: View? = TextView(context)
    val filterView: View? = TextView(context).apply { text = "Filter" }
    val sortView: View? = TextView(context).apply { text = "Sort" }
    val listRecyclerView: RecyclerView? = RecyclerView(context)
    val gridRecyclerView: RecyclerView? = RecyclerView(context)

    private val loader = ProgressBar(context)
    private var listener: ListItemClickListener? = null

    init {
        orientation = VERTICAL
        addView(loader)
        addView(titleView)
        addView(filterView)
        addView(sortView)
        addView(listRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(gridRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setListener(listener: ListItemClickListener) {
        this.listener = listener
    }

    fun hideLoader() {
        loader.visibility = GONE
    }

    /** Shows the list or the grid, as isListView and isGridView say. */
    fun showViewType() {
        listRecyclerView?.visibility = if (isListView) VISIBLE else GONE
        gridRecyclerView?.visibility = if (isGridView) VISIBLE else GONE
    }

    /** Hands the listener to the adapters, so taps on items reach it. */
    fun refreshView() {
        listAdapter?.listener = listener
        pagingAdapter?.listener = listener
    }
}
