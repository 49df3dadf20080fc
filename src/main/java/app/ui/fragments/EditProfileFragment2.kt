/*
 * Shows a profile edit screen in a fragment whose layout holds a title bar, a Compose host and a
 * progress bar. When the view is created, onViewCreated loads default and login data from ApiData,
 * sets up the title bar, sets the Compose content and starts observing the repository's
 * editProfileResult. The Compose form takes the names and email from the fragment arguments and
 * styles its save button from the theme in defaultData. Either result hides the progress bar. A
 * success stores the returned profile as JSON, raises a flag on the activity-scoped shared view
 * model and removes this fragment through HomeActivity, while a failure only shows an error toast.
 */
package app.ui.fragments

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBindings
import app.api.ApiService
import app.api.Result
import app.data.ProfileRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import com.google.gson.Gson
import config.AppConfig
import databinding.EditProfileBinding
import di.ServiceLocator
import theme.appFontFamily
import utils.ToastHelper
import viewmodel.ProfileSharedViewModel
import viewmodel.ProfileViewModel

/**
 * The BaseFragment type arguments match the types returned by getViewModelClass, createBinding and
 * createPresenter below.
 */
class EditProfileFragment2 : BaseFragment<ProfileViewModel, EditProfileBinding, ProfileRepository>(),
    TitleBarListener {

    /**
     * Assigned in onViewCreated before the Compose content is set; renderEditProfile reads it for
     * the save button, and reading it before that assignment makes the lateinit access throw
     * UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData
    var loginData: LoginData? = null

    /**
     * Scoped to the hosting activity, not to this fragment.
     */
    private val viewModel: ProfileSharedViewModel by activityViewModels()

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so this is
     * only valid while it is attached.
     */
    override fun getFragmentApplication(): Application = requireActivity().application

    override fun createBinding(layoutInflater: LayoutInflater, container: ViewGroup?): EditProfileBinding {
        // Inflated with attachToRoot false, so the root is returned rather than added to
        // container; the three children are then looked up one by one by ID.
        val view = layoutInflater.inflate(R.layout.fragment_edit_profile_compose, container, false)
        // The lookups are nested. The title bar is checked first, then the Compose host, then the
        // progress bar, and the first missing one throws a NullPointerException naming its
        // resource; a layout that lacks only progress_bar fails at the innermost check.
        val titleBar = ViewBindings.findChildViewById<AMSTitleBar>(view, R.id.ams_title_bar)
        if (titleBar != null) {
            val composeView = ViewBindings.findChildViewById<ComposeView>(view, R.id.compose_view)
            if (composeView != null) {
                val profileProgress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                if (profileProgress != null) {
                    // The layout root must be a ConstraintLayout, otherwise this cast throws
                    // ClassCastException even when all three children exist.
                    return EditProfileBinding(view as ConstraintLayout, titleBar, composeView, profileProgress)
                }
                val missingId = view.resources.getResourceName(R.id.progress_bar)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }
            val missingId = view.resources.getResourceName(R.id.compose_view)
            throw NullPointerException("Missing required view with ID: ".plus(missingId))
        }
        val missingId = view.resources.getResourceName(R.id.ams_title_bar)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    override fun createPresenter(): ProfileRepository {
        // The object located for apiClient must be an ApiService; any other type makes this cast
        // throw ClassCastException.
        return ProfileRepository(ServiceLocator.get(apiClient) as ApiService)
    }

    override fun getViewModelClass(): Class<ProfileViewModel> {
        return ProfileViewModel::class.java
    }

    /**
     * Text and right-button events do nothing. Only the left button is handled.
     */
    override fun onSearchTextChanged(text: String) {
    }

    override fun onTitleBarLeftClick(titleBarOptions: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(titleBarOptions, this)
    }

    override fun onTitleBarRightClick(rightButton: AMSTitleBar.TitleBarButton) {
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Edit profile form: first name, last name, read-only email and a save button. The names
     * start from the arguments and keep what is typed across redraws; ProfileSubmitAction checks
     * them and sets the error flags.
     */
    @Composable
    fun renderEditProfile() {
        // Arguments are null when none were set, and the ?: fallbacks below turn that case, or any
        // missing key, into an empty string.
        val arguments = arguments
        val firstName = remember { mutableStateOf(arguments?.getString("first_name") ?: "") }
        val lastName = remember { mutableStateOf(arguments?.getString("last_name") ?: "") }
        // Email is not held in state, and its field's change callback ignores input, so it cannot
        // be edited.
        val email = arguments?.getString("email", "") ?: ""
        // Both flags start false, so no error line shows on the first draw.
        val firstNameError = remember { mutableStateOf(false) }
        val lastNameError = remember { mutableStateOf(false) }

        // Spacing: 16dp at the sides, 20dp above the first field and around the button, 10dp
        // between rows, and 6dp for corner radius and error-text offset.
        val sidePadding = 16.dp
        val topPadding = 20.dp
        val rowSpacing = 10.dp
        val smallSize = 6.dp
        val fontWeight = FontWeight.Medium
        // Editable fields use black medium-weight text, while labelStyle (grey, bold) is used only
        // by the read-only email field.
        val inputStyle = TextStyle(color = colorResource(R.color.black), fontSize = 14.sp, fontWeight = fontWeight, fontFamily = appFontFamily)
        val labelStyle = TextStyle(color = colorResource(R.color.greyish), fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily)
        val border = BorderStroke(1.dp, colorResource(R.color.grey_1))
        // This modifier draws the visible 1dp border with 6dp rounded corners; fieldColors makes
        // the field's own outline transparent when focused, unfocused or disabled.
        val fieldModifier = Modifier.fillMaxWidth().border(border.width, border.brush, RoundedCornerShape(smallSize))
        val fieldColors = TextFieldDefaults.outlinedTextFieldColors(
            focusedBorderColor = ComposeColor.Transparent,
            unfocusedBorderColor = ComposeColor.Transparent,
            disabledBorderColor = ComposeColor.Transparent,
            placeholderColor = colorResource(R.color.greyish)
        )

        // Form column
        Column(modifier = Modifier) {
            // First name row
            Row(modifier = Modifier.padding(sidePadding, topPadding, sidePadding, 0.dp)) {
                OutlinedTextField(
                    value = firstName.value,
                    onValueChange = { value: String -> firstName.value = value },
                    modifier = fieldModifier,
                    textStyle = inputStyle,
                    label = { Text(getString(R.string.first_name), fontWeight = fontWeight, fontFamily = appFontFamily) },
                    singleLine = true,
                    colors = fieldColors
                )
            }
            // Drawn only while the flag is true, 6dp below the field, in red at 10sp.
            if (firstNameError.value) {
                Text(
                    getString(R.string.first_name),
                    modifier = Modifier.fillMaxWidth().padding(sidePadding, smallSize, sidePadding, 0.dp),
                    color = ComposeColor.Red, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily
                )
            }

            // Last name row
            Row(modifier = Modifier.padding(sidePadding, rowSpacing, sidePadding, 0.dp)) {
                OutlinedTextField(
                    value = lastName.value,
                    onValueChange = { value: String -> lastName.value = value },
                    modifier = fieldModifier,
                    textStyle = inputStyle,
                    label = { Text(getString(R.string.last_name), fontWeight = fontWeight, fontFamily = appFontFamily) },
                    singleLine = true,
                    colors = fieldColors
                )
            }
            // Same placement and style as the first-name error line, driven by lastNameError.
            if (lastNameError.value) {
                Text(
                    getString(R.string.last_name),
                    modifier = Modifier.fillMaxWidth().padding(sidePadding, smallSize, sidePadding, 0.dp),
                    color = ComposeColor.Red, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily
                )
            }

            // Read-only email row
            Row(modifier = Modifier.padding(sidePadding, rowSpacing, sidePadding, 0.dp)) {
                // Shares the modifier and colors of the name fields, so it looks like them apart
                // from its grey bold text.
                OutlinedTextField(
                    value = email,
                    onValueChange = { _: String -> },
                    modifier = fieldModifier,
                    readOnly = true,
                    textStyle = labelStyle,
                    label = { Text(getString(R.string.email), fontWeight = fontWeight, fontFamily = appFontFamily) },
                    singleLine = true,
                    colors = fieldColors
                )
            }

            // Save button colors from the theme
            val buttonColor = defaultData.theme?.base_style?.button_color?.let {
                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
                // IllegalArgumentException on other text, so the theme value must follow that
                // format or composition fails here.
                ComposeColor(Color.parseColor(it))
            }
            // Text colour stays black unless the theme's text colour list is non-empty.
            var buttonTextColor = ComposeColor.Black
            var buttonBrush: Brush = SolidColor(ComposeColor.Black)
            // The background is chosen in this order: the brush from AppConfig.toComposeData when
            // it is non-null, then a solid brush of button_color, then solid black. For example,
            // with no app_data and button_color "#FF0000" the button is solid red.
            val buttonColorData = AppConfig.toComposeData(defaultData.theme?.base_style?.button_color_object?.app_data)
            if (buttonColorData != null) {
                buttonBrush = buttonColorData
            } else if (buttonColor != null) {
                buttonBrush = SolidColor(buttonColor)
            }
            defaultData.theme?.base_style?.button_text_color_object?.app_data?.colors?.let { textColors ->
                buttonTextColor = if (textColors.isNotEmpty()) {
                    // Only the first entry of the list is used, and its hex goes through the same
                    // parseColor rules as the button color.
                    ComposeColor(Color.parseColor(textColors.first().hex.toString()))
                } else {
                    buttonTextColor
                }
            }
            val buttonTextStyle = TextStyle(color = buttonTextColor, fontSize = 16.sp, fontWeight = fontWeight, fontFamily = appFontFamily)

            // Save button: ProfileSubmitAction receives both name states and both error flags.
            Box(
                modifier = Modifier
                    .padding(horizontal = sidePadding, vertical = topPadding)
                    .fillMaxWidth()
                    .background(buttonBrush, RoundedCornerShape(smallSize))
                    .clip(RoundedCornerShape(smallSize))
                    .clickable(onClick = ProfileSubmitAction(firstNameError, lastNameError, firstName, lastName, this@EditProfileFragment2))
            ) {
                // In the modifier chain above, background paints the rounded shape and clip then
                // limits the click ripple to that shape. The label is centred, and its 12.3dp
                // padding on every side sets the button's height around the text.
                Text(
                    getString(R.string.save),
                    modifier = Modifier.align(Alignment.Center).padding(12.3.dp),
                    style = buttonTextStyle
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Creates the shared ApiData instance when it is absent; the same check runs again before
        // login data is read and before the profile is saved.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData = ApiData.getDefaultData(requireContext())
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        loginData = ApiData.getLoginData(requireContext())
        binding.let { editProfileBinding ->
            editProfileBinding.amsTitleBar.setTitleBarHeading(getString(R.string.profile))
            editProfileBinding.amsTitleBar.setTitleBarListener(this)
            editProfileBinding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
            editProfileBinding.composeView.setContent { RenderEditProfileLambda(this)() }
            // Observed with viewLifecycleOwner, so results stop arriving when the view is
            // destroyed. Null results are ignored, and any non-null result first hides the
            // progress bar.
            presenter.editProfileResult.observe(
                viewLifecycleOwner, Observer { result ->
                    result?.let { actResult ->
                        binding.let { editProfileBinding ->
                            editProfileBinding.progressBar.visibility =
                                View.GONE
                            // Success shows a toast, stores the profile, raises the shared flag
                            // and closes the screen, in that order. Failure only shows an error
                            // toast and leaves the form open; a null errorBody or message shows
                            // the text "null" because toString is applied to the nullable value.
                            when (actResult) {
                                is Result.Success -> {
                                    ToastHelper.makeText(
                                        requireContext(),
                                        getString(R.string.profile_update_success)
                                    ).show()
                                    if (ApiData.instance == null) {
                                        ApiData.instance = ApiData()
                                    }
                                    // The success value is serialised to JSON with Gson before it
                                    // is handed to ApiData.
                                    ApiData.saveUserProfileData(
                                        requireContext(),
                                        Gson().toJson(actResult.value)
                                    )
                                    // profileUpdated belongs to the activity-scoped view model, so
                                    // it outlives this fragment and can be seen by that model's
                                    // other observers. It is set before the removal on the next
                                    // line, while requireActivity is still valid.
                                    viewModel.profileUpdated.value = true
                                    (requireActivity() as HomeActivity).removeFragment(this)
                                }
                                is Result.Failure -> ToastHelper.error(
                                    requireContext(),
                                    (actResult.errorBody?.message).toString()
                                ).show()
                            }
                        }
                    }
                }
            )
        }
    }
}
