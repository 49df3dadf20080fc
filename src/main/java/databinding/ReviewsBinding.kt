/*
 * Typed holder for the reviews screen's views, each passed in by the caller; getRoot gives the
 * FrameLayout root, and composeLayout holds whatever Compose content the screen sets.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.compose.ui.platform.ComposeView
import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_reviews_new: the title bar, the compose view of the rating summary and
 * review list, and the progress bar.
 */
class ReviewsBinding(
    private val rootView: FrameLayout,
    val amsTitleBar: AMSTitleBar,
    val composeLayout: ComposeView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
