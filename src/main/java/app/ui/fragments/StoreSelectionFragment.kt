package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.SharedPrefsHelper
import androidx.fragment.app.Fragment
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.MainActivity

/**
 * The store choice of a multi-site app at the start (argument fromStart): lists the connected
 * stores of the saved default data; the pick is saved (multiSite, MergeAppName) and the start runs
 * on from GettingStartedFragment.
 */
class StoreSelectionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.mImagesGroup?.visibility = View.GONE
        val list = view.findViewById<LinearLayout>(R.id.store_list)
        ApiData.getDefaultData(requireContext()).multisite_connected_stores?.forEach { store ->
            val button = Button(requireContext())
            button.text = listOfNotNull(store.app_name, store.country_name).joinToString(" - ")
            button.setOnClickListener {
                SharedPrefsHelper.saveBoolean(requireContext(), "multiSite", true)
                SharedPrefsHelper.saveString(requireContext(), "MergeAppName", store.app_name ?: "")
                parentFragmentManager.beginTransaction().replace(R.id.container, GettingStartedFragment()).commit()
            }
            list.addView(button)
        }
    }
}
