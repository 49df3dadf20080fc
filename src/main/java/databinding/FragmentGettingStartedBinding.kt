/*
 * Holds a continue control that is a TextView, a skip TextView and a progress bar under a
 * ConstraintLayout root, all passed in by the caller; getRoot returns that root.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of fragment_getting_started (GettingStartedFragment). */
class FragmentGettingStartedBinding(
    private val root: ConstraintLayout,
    val btnContinue: TextView,
    val progressBar: ProgressBar,
    val tvSkip: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = root
}
