package theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import app.h.k.l.z.android.R

/**
 * The app's font for Compose text: regular, and bold for FontWeight.Bold and heavier.
 */
val appFontFamily: FontFamily = FontFamily(
    Font(R.font.axiforma_regular, FontWeight.Normal),
    Font(R.font.axiforma_bold, FontWeight.Bold)
)
