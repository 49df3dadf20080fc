/*
 * Inflates a loader layout, then on a posted callback starts HomeActivity with a cleared back
 * stack and finishes its own activity.
 */
package app.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity

/**
 * The loader shown when the getting-started screen is skipped: shows a progress bar, then opens
 * HomeActivity the way the screen's Continue does.
 */
class ShowLoaderFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_show_loader, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting defers the switch until the view is attached and laid out.
        view.post {
            // The fragment may be detached by the time the post runs; then nothing starts.
            if (isAdded) {
                val intentMain = Intent(activity, HomeActivity::class.java)
                intentMain.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intentMain)
                // Finishing keeps back navigation from returning to the loader.
                requireActivity().finish()
            }
        }
    }
}
