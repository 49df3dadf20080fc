/*
 * Plain holder of the edit-profile views supplied by its creator; it does no inflation or lookups
 * of its own.
 */
package databinding

import android.widget.ProgressBar

import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.titlebar.AMSTitleBar

/**
 * Binding of fragment_edit_profile_compose: the title bar, the compose view of the form and the
 * progress bar.
 */
class EditProfileBinding(
    private val rootView: ConstraintLayout,
    val amsTitleBar: AMSTitleBar,
    val composeView: ComposeView,
    val progressBar: ProgressBar
) : ViewBinding {
    /**
     * Typed as ConstraintLayout, so callers need no cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
