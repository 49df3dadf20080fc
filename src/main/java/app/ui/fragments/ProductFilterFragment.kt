/*
 * Screen where the user picks product filters in a compose filter view. Options come from the
 * activity-scoped filter view model, either pushed through its attribute LiveData or built from
 * its stored responses in populateFilters(). On confirm, onFiltersSelected() turns the selected
 * child options into a query-string fragment, publishes it with the options and goes back. The
 * binding is built by hand from the layout. A back callback registered in onCreate() removes the
 * fragment from the home activity or pops the back stack.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.posts.AMSFilterComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import databinding.FilterBinding
import di.ServiceLocator
import filter.FilterListener
import filter.FilterOption
import app.data.FilterPresenter
import com.appmysite.baselibrary.titlebar.TitleBarListener
import viewmodel.FilterSortViewModel
import viewmodel.ProductListViewModel

/**
 * The base class is typed on ProductListViewModel, while the filter state lives in the separate
 * activity-scoped viewModel below.
 */
class ProductFilterFragment : BaseFragment<ProductListViewModel, FilterBinding, FilterPresenter>(), FilterListener, TitleBarListener {

    /**
     * Scoped to the activity, so other fragments of the same activity see the values posted here.
     */
    private val viewModel by activityViewModels<FilterSortViewModel>()
    /**
     * Builds one "&filter[id]=a,b" segment for each parent with at least one selected child. For
     * example, parent "pa_color" with children 12 and 15 selected gives "&filter[pa_color]=12,15".
     * Parents with nothing selected add nothing, and an empty selection yields an empty path.
     */
    override fun onFiltersSelected(options: List<FilterOption>) {
        var path = ""
        val terms = arrayListOf<String>()
        options.forEach { option ->
            if (option.childCount > 0) {
                option.options!!.forEach { child -> if (child.isSelected) terms.add(child.id!!) }
                // The list's bracketed, comma-and-space text form is stripped down to a bare comma
                // list by the three replacements.
                if (terms.isNotEmpty()) path =
                    "$path&filter[${option.id}]=${terms.toString().replace("[", "").replace("]", "").replace(" ","")}"
                // Clearing after each parent keeps its terms out of the next parent's segment.
                terms.clear()
            }
        }
        viewModel.apply {
            // Path and options are posted as one pair, so an observer gets both in a single
            // update.
            filterUrlLiveData.value = Pair(path, options)
        }

        // Going back runs the active back callback, such as the one this fragment registers in
        // onCreate().
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun getFragmentApplication(): Application =
        requireActivity().application
    override fun getViewModelClass(): Class<ProductListViewModel> =
        ProductListViewModel::class.java

    /**
     * Checks each required child in order, and the first one missing is named in the thrown
     * exception.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FilterBinding {
        val view = inflater.inflate(R.layout.fragment_product_filter_compose, container, false)
        // missingId follows the view being checked, so the error names the title bar if it is
        // absent and otherwise the compose view.
        var missingId = R.id.ams_title_bar
        val titleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.ams_title_bar)
        if (titleBar != null) {
            missingId = R.id.filter_compose_view
            val filterComposeView = ViewBindings.findChildViewById<AMSFilterComposeView>(view, R.id.filter_compose_view)
            if (filterComposeView != null) {
                // The layout root must be a RelativeLayout, or this cast throws.
                return FilterBinding(view as RelativeLayout, titleBar, filterComposeView)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * The presenter's dependency is resolved through the service locator from apiClient.
     */
    override fun createPresenter(): FilterPresenter =
        FilterPresenter(ServiceLocator.get(apiClient))

    override fun onBindingReady() {

    }

    override fun onSearchTextChanged(text: String) {

    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        // Left title-bar clicks go to the shared handler with this fragment as the target.
        handleLeftButtonClick(option, this)
    }

    override fun onTitleBarRightClick(option: AMSTitleBar.TitleBarButton) {

    }

    override fun onSearchCleared() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback is enabled only while
        // the fragment is started and is removed once it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                val fragment = this@ProductFilterFragment
                try {
                    // In the home activity the fragment is removed through that activity's own
                    // method; in any other host, the activity's back stack is popped.
                    if (fragment.requireActivity() is HomeActivity) {
                        (fragment.requireActivity() as HomeActivity).removeFragment(fragment)
                    } else {
                        fragment.requireActivity().supportFragmentManager.popBackStack()
                    }
                } catch (e: Exception) {
                    // If requireActivity() throws because the fragment is detached, the error is
                    // printed and the back press does nothing more.
                    e.printStackTrace()
                }
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes this fragment the filter view's FilterListener, whose onFiltersSelected() handles
        // the confirmed choice.
        binding.filterComposeView.setFilterListener(this@ProductFilterFragment)
        binding.titleBar.setTitleBarListener(this)

        binding.titleBar.setTitleBarHeading(resources.getString(R.string.filter))

        viewModel.apply {

            /**
             * attribute list
             */

            attributesLiveData.observe(viewLifecycleOwner) { additionalFilters ->
                val filterComposeView = binding.filterComposeView
                // Each emission replaces the whole option list before showFilters() is called.
                filterComposeView.filterOptions = additionalFilters.toMutableList()
                filterComposeView.showFilters()
            }
        }
    }

    /**
     * Turns each stored filter response into a parent option whose children carry each value's
     * term id as text along with its label. The result replaces the view's whole list, as the
     * LiveData observer does.
     */
    override fun populateFilters() {
        val filterBinding = binding
        val list = arrayListOf<FilterOption>()
            viewModel.filterResponses.forEach { filter ->
                val child = arrayListOf<FilterOption>()
                filter.values.forEach { value ->
                    child.add(FilterOption().apply {
                        id = value.term_id.toString()
                        label = value.label
                    })
                }
                list.add(FilterOption().apply {
                    label = filter.label
                    id = filter.id
                    options = child
                })

            }
            val filterComposeView = filterBinding.filterComposeView
            filterComposeView.filterOptions = list.toMutableList()
            filterComposeView.showFilters()

    }


}
