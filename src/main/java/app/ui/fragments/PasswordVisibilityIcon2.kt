/*
 * Draws the password visibility toggle icon; reading the shared state during composition makes it
 * redraw whenever the visibility flips.
 */
package app.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import app.h.k.l.z.android.R

class PasswordVisibilityIcon2(
    val isPasswordVisible: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // A visible password offers the hide icon, and a hidden one the show icon.
        val toggleDrawable = if (isPasswordVisible.value) {
            R.drawable.ic_password_hide
        } else {
            R.drawable.ic_password_show
        }

        Image(
            painter = painterResource(toggleDrawable),
            contentDescription = ""
        )
    }
}
