/*
 * Draws the label for the new-password field: the text comes from the fragment's new_password
 * string resource and is set in the app font family at medium weight.
 */
package app.ui.fragments

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import app.h.k.l.z.android.R
import theme.appFontFamily

class NewPasswordLabel(
    val fragment: ChangePasswordFragment
) {
    @Composable
    operator fun invoke() {
        val text = fragment.getString(R.string.new_password)
        Text(
            text = text,
            fontWeight = FontWeight.Medium,
            fontFamily = appFontFamily
        )
    }
}
