/*
 * Runs a Compose change-password form inside a view-based fragment. onViewCreated sets up the
 * title bar, puts ChangePasswordForm into the ComposeView and observes changePasswordResult on the
 * presenter. The form keeps the three passwords, their error flags and their messages in
 * remembered state, and on save hands them, with this fragment, to ChangePasswordSubmit. The
 * presenter's answer then hides the progress bar and either closes the screen through HomeActivity
 * or shows the server's message.
 */
package app.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import databinding.ChangePasswordBinding
import di.ServiceLocator
import theme.appFontFamily
import utils.ToastHelper
import viewmodel.ProfileViewModel

/**
 * Change-password screen: the current password, the new one and its confirmation. The form's
 * save runs ChangePasswordSubmit; the server's answer closes the screen or shows its message.
 */
class ChangePasswordFragment :
    BaseFragment<ProfileViewModel, ChangePasswordBinding, ProfileRepository>(), TitleBarListener {

    /**
     * Both are loaded from ApiData in onViewCreated. loginData is null when ApiData returns none.
     */
    lateinit var defaultData: DefaultData
    var loginData: LoginData? = null

    override fun getViewModelClass(): Class<ProfileViewModel> = ProfileViewModel::class.java

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ChangePasswordBinding =
        ChangePasswordBinding.inflate(inflater, container, false)

    override fun createPresenter(): ProfileRepository = ProfileRepository(ServiceLocator.get(apiClient))

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultData = ApiData.getDefaultData(requireContext())
        loginData = ApiData.getLoginData(requireContext())
        binding.amsTitleBar.setTitleBarHeading(getString(R.string.change_password))
        binding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        binding.amsTitleBar.setTitleBarListener(this)
        // The form's state lives in this composition, so it starts empty again whenever the view
        // is recreated.
        binding.composeView.setContent { ChangePasswordForm() }
        // Hides the progress bar for either outcome before acting on it.
        presenter.changePasswordResult.observe(viewLifecycleOwner) { result ->
            binding.progressBar.visibility = View.GONE
            when (result) {
                is Result.Success -> {
                    // The host must be HomeActivity for the cast that closes the screen.
                    ToastHelper.makeText(requireContext(), getString(R.string.password_update_success)).show()
                    (requireActivity() as HomeActivity).removeFragment(this)
                }
                is Result.Failure -> ToastHelper.error(requireContext(), result.errorBody?.message.toString()).show()
            }
        }
    }

    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(option, this)
    }

    @Composable
    private fun ChangePasswordForm() {
        // remember keeps each value across recompositions. All eight states start empty or false.
        val oldPassword = remember { mutableStateOf("") }
        val newPassword = remember { mutableStateOf("") }
        val confirmPassword = remember { mutableStateOf("") }
        val oldPasswordError = remember { mutableStateOf(false) }
        val newPasswordError = remember { mutableStateOf(false) }
        val confirmPasswordError = remember { mutableStateOf(false) }
        val newPasswordErrorMessage = remember { mutableStateOf("") }
        val confirmPasswordErrorMessage = remember { mutableStateOf("") }
        // The current-password field shows a fixed empty-password text as its error, while the
        // other two show messages held in state.
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            PasswordField(oldPassword, { Text(getString(R.string.current_password), fontFamily = appFontFamily) },
                oldPasswordError.value, getString(R.string.empty_password))
            // NewPasswordLabel is built with this fragment and then invoked to draw the label.
            PasswordField(newPassword, { NewPasswordLabel(this@ChangePasswordFragment)() },
                newPasswordError.value, newPasswordErrorMessage.value)
            PasswordField(confirmPassword, { Text(getString(R.string.confirm_password), fontFamily = appFontFamily) },
                confirmPasswordError.value, confirmPasswordErrorMessage.value)
            // ChangePasswordSubmit receives the MutableState objects themselves, not their values.
            // It therefore reads the typed passwords at click time, and any flag or message it
            // sets redraws the fields.
            Button(
                onClick = ChangePasswordSubmit(
                    oldPasswordError, newPasswordError, confirmPasswordError, oldPassword, newPassword,
                    newPasswordErrorMessage, this@ChangePasswordFragment, confirmPassword, confirmPasswordErrorMessage
                ),
                modifier = Modifier.fillMaxWidth().padding(top = 20.dp)
            ) {
                Text(getString(R.string.save), fontFamily = appFontFamily)
            }
        }
    }

    /** A password field with its show/hide toggle, and its error text under it. */
    @Composable
    private fun PasswordField(value: MutableState<String>, label: @Composable () -> Unit, isError: Boolean, errorText: String) {
        // Each field has its own visibility flag, starting hidden. The trailing icon flips it,
        // which swaps the masking transformation.
        val visible = remember { mutableStateOf(false) }
        OutlinedTextField(
            value = value.value,
            onValueChange = { value.value = it },
            label = label,
            isError = isError,
            singleLine = true,
            visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { IconButton(onClick = { visible.value = !visible.value }) { PasswordVisibilityIcon(visible) } },
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
        )
        // The error text is composed only while isError is set.
        if (isError) {
            Text(errorText, color = Color.Red, fontSize = 10.sp, fontFamily = appFontFamily)
        }
    }
}
