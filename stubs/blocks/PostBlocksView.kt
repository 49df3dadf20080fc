package blocks

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import coil.load

/**
 * Stand-in for the UI library's post blocks view (the library is not served): shows the blocks
 * it is given one under another, as text (title, date, author, categories, content, tags) and the
 * block images.
 */
class PostBlocksView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var blocks: PostBlockList? = null

    init {
        orientation = VERTICAL
    }

    fun setViewAdapter(list: PostBlockList) {
        blocks = list
    }

    fun refresh() {
        removeAllViews()
        for (block in blocks?.items?.values.orEmpty()) {
            if (block.type == 4) {
                if (!block.imageUrl.isNullOrEmpty()) addView(ImageView(context).apply { load(block.imageUrl) }, LayoutParams(LayoutParams.MATCH_PARENT, 300))
                continue
            }
            val lines = listOf(
                block.title, block.text, block.publishDate, block.authorName.orEmpty(),
                block.categories.joinToString(", ") { it.label.orEmpty() },
                block.tags.joinToString(", ") { it.label.orEmpty() }
            ).filter { it.isNotEmpty() }
            for (line in lines) {
                addView(TextView(context).apply {
                    text = Html.fromHtml(line, Html.FROM_HTML_MODE_COMPACT).toString().trim()
                    textSize = if (block.type == 1 || block.type == 12) 20f else 15f
                    setPadding(24, 12, 24, 12)
                })
            }
        }
    }
}
