/*
 * Shows a themed forgot-password form and sends a reset-link request for the entered email.
 * onViewCreated loads the shared DefaultData, fills a ForgotPasswordFormState from string
 * resources and theme colours, and hands it to the Compose form. It also registers this fragment
 * as the form's listener and observes the view model's result through a ResetLinkObserver. When
 * the form calls sendResetLink, the fragment hides the keyboard, checks that a reset endpoint is
 * configured, shows the progress bar and launches the request in the view model's scope. goBack
 * closes the screen differently depending on the host activity.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.viewModelScope

import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import databinding.ForgotPasswordBinding
import di.ServiceLocator
import forgotpassword.ForgotPasswordFormContent
import forgotpassword.ForgotPasswordFormState
import forgotpassword.ForgotPasswordListener
import kotlinx.coroutines.launch
import app.data.ForgotPasswordRepository
import config.AppConfig
import extensions.showToast
import viewmodel.ForgotPasswordViewModel

class ForgotPasswordFragment : BaseFragment<ForgotPasswordViewModel, ForgotPasswordBinding, ForgotPasswordRepository>(),
    ForgotPasswordListener {
    /**
     * Assigned only in onViewCreated; sendResetLink reads it, so it must not run before the view
     * is created.
     */
    lateinit var defaultData: app.h.k.l.z.android.network.models.defaultData.DefaultData
    /**
     * Alias for the base class's presenter, used for the result LiveData and the request
     * coroutine.
     */
    private val viewModel get() = presenter

    /**
     * Inside HomeActivity the activity's own removeFragment closes this screen; any other host
     * pops the back stack.
     */
    override fun goBack() {
        if (requireActivity() is HomeActivity) {
            (requireActivity() as HomeActivity).removeFragment(this)
        } else
            requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * requireActivity throws if the fragment is not attached, so call this only while attached.
     */
    override fun getFragmentApplication(): Application {
        return requireActivity().application
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Creates the shared ApiData instance on first use, so the non-null assertion below finds
        // it set.
        if (ApiData.instance == null)
            ApiData.instance = ApiData()
        defaultData = ApiData.instance!!.getDefaultData(requireContext())

        binding.amsForgotPassword.setListener(this)

        // Results are observed with viewLifecycleOwner, so updates stop when the view is
        // destroyed, even if the view model outlives it.
        viewModel.result.observe(viewLifecycleOwner, ResetLinkObserver(this@ForgotPasswordFragment))

        // Joins aws_url, user_id and app_id with slashes, then appends the background path and
        // image name with no separator; for example "u", "1", "2", "bg/", "a.png" gives
        // "u/1/2/bg/a.png". A null part is rendered as the text "null".
        val loginBackgroundImage = "${defaultData.aws_url}/" + "${defaultData.user_id}/" + "${defaultData.app_id}/" +
                "${defaultData.aws_directory?.loginRegister?.loginBackground?.background}" + "${
            defaultData.theme?.loginSignupScreen?.login_screen_bg_image
        }"
        Log.d(
            ForgotPasswordFragment::class.java.name,loginBackgroundImage)

        // A missing layout falls back to "center"; an empty string is kept as it is.
        var layout = defaultData.theme?.loginSignupScreen?.login_screen_layout ?: "center"
        if (defaultData.theme?.loginSignupScreen?.login_screen_layout != null && !defaultData.theme?.loginSignupScreen?.login_screen_layout.isNullOrEmpty()) {
            // Recognised layouts need no extra handling on this screen
            when (defaultData.theme?.loginSignupScreen?.login_screen_layout) {
                "center" -> {
                }
                "bottom" -> {
                }
                "up" -> {
                }
                "down" -> {
                }
                else -> {
                }
            }

        }

        val formState = ForgotPasswordFormState()
        formState.emailLabel = getString(R.string.email)
        formState.title = getString(R.string._forgot_password)
        formState.description = getString(R.string.resetPassInfo)
        formState.continueLabel = getString(R.string.continue_)
        formState.backgroundImage = loginBackgroundImage
        formState.anEmailError = getString(R.string.email_empty)
        formState.emailError = getString(R.string.valid_email)
        formState.layout = layout

        // Each colour object below is converted with AppConfig.toColorValue and only its first
        // colour is used. A null or empty colour list leaves that form-state field at its default.
        defaultData.theme?.loginSignupScreen?.login_screen_button_text_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.buttonTextColors = colors.first()
            }
        }
        // The button colour object is stored twice: here as the whole converted value, and below
        // as its first colour only.
        defaultData.theme?.loginSignupScreen?.login_screen_button_color_object?.let {
            formState.buttonColorSet = AppConfig.toColorValue(it.app_data)
        }
        defaultData.theme?.loginSignupScreen?.login_screen_button_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.buttonColors = colors.first()
            }
        }
        defaultData.theme?.loginSignupScreen?.login_screen_secondary_text_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.secondaryTextColors = colors.first()
            }
        }
        defaultData.theme?.loginSignupScreen?.login_screen_primary_text_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.primaryTextColors = colors.first()
            }
        }
        defaultData.theme?.loginSignupScreen?.opacity_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.opacityColors = colors.first()
            }
        }
        defaultData.theme?.loginSignupScreen?.login_signup_screen_text_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.signupTextColors = colors.first()
            }
        }
        defaultData.theme?.loginSignupScreen?.login_screen_secondary_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.secondaryColors = colors.first()
            }
        }
        defaultData.theme?.loginSignupScreen?.login_screen_primary_color_object?.let {
            val colors = AppConfig.toColorValue(it.app_data).colors
            if (colors != null && colors.isNotEmpty()) {
                formState.primaryColors = colors.first()
            }
        }

        // If composeView is null, setContent is skipped and the form is never drawn.
        val forgotPasswordView = binding.amsForgotPassword
        forgotPasswordView.composeView?.setContent {
            ForgotPasswordFormContent(forgotPasswordView, formState)
        }
    }
    /**
     * Builds the repository around the API service that ServiceLocator returns for apiClient.
     */
    override fun createPresenter(): ForgotPasswordRepository {
        val apiService = ServiceLocator.get(apiClient)
        return ForgotPasswordRepository(apiService)
    }

    override fun getViewModelClass(): Class<ForgotPasswordViewModel> {
        return ForgotPasswordViewModel::class.java
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ForgotPasswordBinding {
        return ForgotPasswordBinding.inflate(inflater, container, false)
    }

    override fun sendResetLink(email: String) {
        // The keyboard is hidden only when both the view and the activity are still present.
        view?.let { view ->
            activity?.let {
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        // Without a reset-link endpoint nothing can be sent, and the error shows instead.
        if (defaultData.api_version_info?.api_ams_wc_post_send_password_reset_link?.apiUrl == null)
            return requireContext().showToast(getString(R.string.some_error_occured))
        // The progress bar is made visible before the request starts; this method does not hide it
        // again.
        binding.progressBar.visibility = View.VISIBLE

        val forgotPasswordViewModel = viewModel
        // A reset-link endpoint is set here: the check above returned before the progress work
        // is launched.
        val apiUrl = defaultData.api_version_info?.api_ams_wc_post_send_password_reset_link?.apiUrl!!
        // The request runs in viewModelScope, so it is tied to the view model's lifetime rather
        // than the fragment view's. Its outcome comes back through the result LiveData observed in
        // onViewCreated.
        forgotPasswordViewModel.viewModelScope.launch {
            forgotPasswordViewModel.sendResetLinkRequest(
                apiUrl = apiUrl,
                email = email
            )
        }
    }
}
