/*
 * Pairs a ConstraintLayout root with the language view it contains; the caller supplies both, and
 * getRoot returns the root.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout

import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.language.AMSLanguageView

/**
 * Binding of fragment_language_compose: the language view.
 */
class LanguageBinding(
    private val rootView: ConstraintLayout,
    val amsLanguageView: AMSLanguageView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
