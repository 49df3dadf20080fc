/*
 * A BaseFragment built on the splash view model and repository, though this picker never calls its
 * presenter; all of its data comes from two activity-scoped view models that it shares with the
 * screen that opened it. onViewCreated sets up the title bar, then settles the option list and the
 * current choice. It then binds one row per option through SimpleListAdapter, and each row gets a
 * ClickActionListener with id 7.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.viewmodel.BaseFragment
import app.viewmodel.SimpleListAdapter
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import databinding.CountryPickerBinding
import di.ServiceLocator
import viewmodel.CountryPickerViewModel
import viewmodel.ProductDetailViewModel
import viewmodel.SplashViewModel

/**
 * Picks one option from a list titled by the argument "title": the options and the current choice
 * come from the activity's ProductDetailViewModel.images (VariationClickListener puts a variation
 * attribute's values there), else the stored countries. A tap posts the option to
 * CountryPickerViewModel.selectedCountry and closes the picker.
 */
class CountryPickerFragment : BaseFragment<SplashViewModel, CountryPickerBinding, SplashRepository>(), TitleBarListener {

    /**
     * Activity-scoped, so every fragment of the activity sees the same instance; it is public,
     * unlike sharedViewModel, so code outside this class can reach it.
     */
    val countryViewModel: CountryPickerViewModel by activityViewModels()

    private val sharedViewModel: ProductDetailViewModel by activityViewModels()

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CountryPickerBinding =
        CountryPickerBinding.inflate(inflater, container, false)

    override fun createPresenter(): SplashRepository = SplashRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing title argument leaves the heading empty.
        binding.amsTitleBar.setTitleBarHeading(arguments?.getString("title") ?: "")
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        binding.amsTitleBar.setTitleBarListener(this)

        // A non-null images pair is used as it is; a null value falls back to the stored country
        // names with an empty current choice, so no row is marked. Example: images = (["S","M"],
        // "M") marks only the M row.
        val (options, selected) = sharedViewModel.images.value
            ?: Pair(ApiData.getAllCountries(requireContext()).map { it.name }, "")
        binding.rvOptions.layoutManager = LinearLayoutManager(requireContext())
        binding.rvOptions.adapter = SimpleListAdapter(R.layout.layout_item_country, options) { _, option, _, row ->
            val name = row.findViewById<TextView>(R.id.tv_country_name)
            name.text = option
            // INVISIBLE rather than GONE keeps the marker's space in every row, so marked and
            // unmarked rows line up.
            row.findViewById<View>(R.id.iv_selected).visibility = if (option == selected) View.VISIBLE else View.INVISIBLE
            // The listener is handed the row's name view, whose text was just set to the option.
            row.setOnClickListener(ClickActionListener(this, name, 7))
        }
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }
}
