package app.ui.fragments

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import app.h.k.l.z.android.R
import theme.appFontFamily

/**
 * Compose content for the write-a-review heading.
 */
class WriteReviewContent (
    private val host: WriteReviewFragment
) {

    @Composable
    operator fun invoke() {
        // Text with the app font family and a fixed font weight
        Text(
            text = host.getString(R.string.writeareview),
            fontWeight = FontWeight.SemiBold,
            fontFamily = appFontFamily
        )
    }
}
