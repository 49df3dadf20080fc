package forgotpassword

import android.util.Patterns

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.appmysite.baselibrary.forgotPassword.AMSForgotPasswordView

/**
 * Stand-in for the UI library's forgot-password form (not served here): title, description, the
 * email field and the continue button from the form state. Continue shows the state's error for
 * an empty or malformed email, else hands the email to the view's listener; the arrow goes back.
 */
@Composable
fun ForgotPasswordFormContent(view: AMSForgotPasswordView, state: ForgotPasswordFormState) {
    var email by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val buttonColor = hex(state.buttonColors)
    val buttonTextColor = hex(state.buttonTextColors)
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        TextButton(onClick = { view.listener?.goBack() }) { Text("\u2190") }
        Text(state.title, style = MaterialTheme.typography.h5)
        Spacer(Modifier.height(8.dp))
        Text(state.description)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = email,
            onValueChange = {
                email = it
                error = null
            },
            label = { Text(state.emailLabel) },
            isError = error != null,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        error?.let { Text(it, color = MaterialTheme.colors.error) }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                val typed = email.trim()
                error = when {
                    typed.isEmpty() -> state.anEmailError
                    !Patterns.EMAIL_ADDRESS.matcher(typed).matches() -> state.emailError
                    else -> null
                }
                if (error == null) view.listener?.sendResetLink(typed)
            },
            colors = ButtonDefaults.buttonColors(
                backgroundColor = buttonColor ?: MaterialTheme.colors.primary,
                contentColor = buttonTextColor ?: MaterialTheme.colors.onPrimary
            ),
            modifier = Modifier.fillMaxWidth()
        ) { Text(state.continueLabel) }
    }
}

private fun hex(value: String?): Color? = try {
    value?.let { Color(android.graphics.Color.parseColor(it)) }
} catch (e: IllegalArgumentException) {
    null
}
