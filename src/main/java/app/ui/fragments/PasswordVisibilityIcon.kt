/*
 * Draws the password toggle image: the hide drawable while passwordVisible is true, and the show
 * drawable otherwise. Reading the state's value makes it recompose whenever the toggle changes.
 */
package app.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import app.h.k.l.z.android.R

@Composable
fun PasswordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    Image(
        painter = painterResource(
            id = if (passwordVisible.value) R.drawable.ic_password_hide
            else R.drawable.ic_password_show
        ),
        contentDescription = ""
    )
}
