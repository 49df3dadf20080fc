/*
 * Builds the edit-profile screen: it inflates and binds the layout, prefills the name and email
 * fields from the fragment arguments, and reacts to the result of a profile update. createBinding
 * resolves every required child view or throws, and onViewCreated then relies on that binding.
 * onViewCreated loads stored default and login data, sets up the title bar and save button, and
 * observes presenter.editProfileResult. On success the returned value is saved as JSON, the
 * activity-scoped ProfileSharedViewModel's profileUpdated flag is set to true, and the fragment
 * removes itself through HomeActivity. On failure an error toast is shown.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.api.ApiService
import app.api.Result
import app.data.ProfileRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.ui.activities.HomeActivity
import androidx.viewbinding.ViewBindings
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import databinding.FragmentEditProfileBinding
import di.ServiceLocator
import utils.ToastHelper
import viewmodel.ProfileSharedViewModel
import viewmodel.ProfileViewModel

class EditProfileFragment : BaseFragment<ProfileViewModel, FragmentEditProfileBinding, ProfileRepository>(),
    TitleBarListener {

    companion object {
        const val ZERO_FLAG = 0
    }

    private val viewModel: ProfileSharedViewModel by activityViewModels()

    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentEditProfileBinding {
        // Inflated with attachToRoot false, so the returned root is the layout's own root view and
        // not the container.
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        // Tracks the id of the first required child that could not be found
        var missingId = R.id.ams_title_bar
        // Each lookup runs only after the previous one succeeded, and missingId is moved forward
        // before each one. If the title bar and save button exist but et_email does not, missingId
        // is still R.id.et_email when control reaches the throw.
        val titleBar = ViewFinder.findChildViewById(view, R.id.ams_title_bar) as AMSTitleBar?
        if (titleBar != null) {
            missingId = R.id.btn_save
            val saveButton = ViewFinder.findChildViewById(view, R.id.btn_save) as AppCompatButton?
            if (saveButton != null) {
                missingId = R.id.et_email
                val emailInput = ViewFinder.findChildViewById(view, R.id.et_email) as TextInputEditText?
                if (emailInput != null) {
                    missingId = R.id.et_first_name
                    val firstNameInput =
                        ViewFinder.findChildViewById(view, R.id.et_first_name) as TextInputEditText?
                    if (firstNameInput != null) {
                        missingId = R.id.et_last_name
                        val lastNameInput =
                            ViewFinder.findChildViewById(view, R.id.et_last_name) as TextInputEditText?
                        if (lastNameInput != null) {
                            missingId = R.id.progress_bar
                            val progressBar = ViewFinder.findChildViewById(view, R.id.progress_bar) as ProgressBar?
                            if (progressBar != null) {
                                missingId = R.id.til_email_name
                                // til_email_name must exist, but it is only checked and is not
                                // passed to the binding constructor.
                                if ((ViewFinder.findChildViewById(view, R.id.til_email_name) as TextInputLayout?) != null) {
                                    missingId = R.id.til_first_name
                                    val firstNameLayout =
                                        ViewFinder.findChildViewById(view, R.id.til_first_name) as TextInputLayout?
                                    if (firstNameLayout != null) {
                                        missingId = R.id.til_last_name
                                        val lastNameLayout =
                                            ViewFinder.findChildViewById(view, R.id.til_last_name) as TextInputLayout?
                                        if (lastNameLayout != null) {
                                            // The root is cast to ConstraintLayout, so a layout
                                            // with another root type fails here with
                                            // ClassCastException.
                                            return FragmentEditProfileBinding(
                                                view as ConstraintLayout, titleBar, saveButton, emailInput,
                                                firstNameInput, lastNameInput, progressBar, firstNameLayout,
                                                lastNameLayout
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full qualified resource name, which makes the error message
        // point at the exact view.
        val resourceName = view.resources.getResourceName(missingId)
        // A single missing view aborts binding, so the fragment never runs with a partial binding.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Both values stay null until onViewCreated loads them from ApiData.
     */
    var loginData: LoginData? = null
    var defaultData: DefaultData? = null


    override fun createPresenter(  ): ProfileRepository {
        // The service is looked up by apiClient and cast to ApiService, so an object of another
        // type throws ClassCastException here.
        return ProfileRepository(ServiceLocator.get(apiClient) as ApiService)


    }

    override fun getViewModelClass(): Class<ProfileViewModel> {
        return ProfileViewModel::class.java
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        // Back and other left-button handling is passed to the shared helper along with this
        // fragment.
        handleLeftButtonClick(option,this)

    }


    /**
     * Right-button clicks are ignored.
     */
    override fun onTitleBarRightClick(option: AMSTitleBar.TitleBarButton) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or missing keys give empty strings, so the fields are prefilled blank
        // instead of throwing.
        val firstName = arguments?.getString("first_name") ?: ""
        val lastName = arguments?.getString("last_name") ?: ""
        val email = arguments?.getString("email", "") ?: ""
        // The ApiData instance is created if absent before its static getters are used.
        if (ApiData.instance == null) ApiData.instance =
            ApiData()
        defaultData =
            ApiData.getDefaultData(requireContext())
        if (ApiData.instance == null) ApiData.instance =
            ApiData()
        loginData =
            ApiData.getLoginData(requireContext())
        val title = getString(R.string.my_profle)
        binding.titleBar.setTitleBarHeading(title)
        binding.titleBar.setTitleBarListener(this)
        binding.titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        // The save click goes through FragmentClickListener, which gets this fragment and the code
        // 1.
        binding.saveButton.setOnClickListener(FragmentClickListener(this, 1))
        // Prefill fields
        binding.firstNameInput.setText(firstName)
        binding.lastNameInput.setText(lastName)
        binding.emailInput.setText(email)

       // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed, and
       // null results are skipped.
       presenter.editProfileResult.observe(viewLifecycleOwner, Observer { result ->
            result?.let {
                // The progress bar is hidden for both success and failure.
                binding.progressBar.visibility = View.GONE
                when (it) {
                    is Result.Success -> {
                        ToastHelper.makeText(requireContext(), getString(R.string.profile_update_success)).show()
                        if (ApiData.instance == null) ApiData.instance = ApiData()
                        // The success value is serialized with Gson and stored as the user profile
                        // data.
                        ApiData.saveUserProfileData(requireContext(), Gson().toJson(it.value))
                        // This is set before the fragment is removed, so observers of the shared
                        // view model learn of the update while this fragment is still attached.
                        viewModel.profileUpdated.value = true
                        (requireActivity() as HomeActivity).removeFragment(this@EditProfileFragment)
                    }
                    is Result.Failure -> ToastHelper.error(requireContext(), it.errorBody?.message.toString()).show()
                }
            }
        })
    }

}

/** The lookup this file's binding code names: ViewBindings under its former name. */
private object ViewFinder {
    fun findChildViewById(view: View, id: Int): View? = ViewBindings.findChildViewById(view, id)
}
