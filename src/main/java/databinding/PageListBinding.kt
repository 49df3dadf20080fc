/*
 * One class serves two layouts. The private primary constructor stores only the root, and each
 * public secondary constructor then fills the fields of its own layout. The other layout's
 * lateinit fields are never assigned, so reading them throws UninitializedPropertyAccessException.
 * A screen must read only the fields that its constructor set.
 */
package databinding

import android.widget.ImageView
import android.widget.ProgressBar
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.custompages.AMSCustomPageListView
import com.appmysite.baselibrary.custompages.AMSPageListComposeView

/**
 * Binding of the two page lists: fragment_page_list_compose (the pages: page list view, the
 * compose view its pages are drawn in, progress bar) and fragment_category (blog or custom-post
 * categories: category list view, timeout image). Each screen builds it with its constructor and
 * reads only that layout's views.
 */
class PageListBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {
    /**
     * Private setters leave the two constructors as the only writers of these fields.
     */
    lateinit var amsPageListView: AMSPageListComposeView
        private set
    lateinit var custAllPageView: ComposeView
        private set
    lateinit var progressBar: ProgressBar
        private set
    lateinit var pageListView: AMSCustomPageListView
        private set
    lateinit var ivTimeout: ImageView
        private set

    constructor(
        rootView: ConstraintLayout,
        amsPageListView: AMSPageListComposeView,
        custAllPageView: ComposeView,
        progressBar: ProgressBar
    ) : this(rootView) {
        this.amsPageListView = amsPageListView
        this.custAllPageView = custAllPageView
        this.progressBar = progressBar
    }

    /**
     * Sets pageListView and ivTimeout only; the three fields of the compose list stay unset.
     */
    constructor(rootView: ConstraintLayout, pageListView: AMSCustomPageListView, ivTimeout: ImageView) : this(rootView) {
        this.pageListView = pageListView
        this.ivTimeout = ivTimeout
    }

    override fun getRoot(): ConstraintLayout = rootView
}
