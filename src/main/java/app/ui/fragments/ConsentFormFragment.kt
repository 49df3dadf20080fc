/*
 * A plain Fragment, not a BaseFragment: it inflates the consent layout and hides the main
 * activity's image group while it is shown. On accept, it writes the consent flag to shared
 * preferences and then swaps itself for GettingStartedFragment in the container.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import utils.SharedPrefsHelper
import androidx.fragment.app.Fragment
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.MainActivity

/**
 * The consent step of the start: once the user accepts, consentData is saved and the start runs
 * on from GettingStartedFragment.
 */
class ConsentFormFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_consent_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.mImagesGroup?.visibility = View.GONE
        view.findViewById<Button>(R.id.btn_accept).setOnClickListener {
            // Written before the transaction, so the flag is already stored when the next screen
            // starts; nothing in this class ever sets it back to false.
            SharedPrefsHelper.saveBoolean(requireContext(), "consentData", true)
            // replace with no addToBackStack, so Back from GettingStartedFragment does not return
            // to this consent screen.
            parentFragmentManager.beginTransaction().replace(R.id.container, GettingStartedFragment()).commit()
        }
    }
}
