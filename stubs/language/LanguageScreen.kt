package language

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.appmysite.baselibrary.language.AMSLanguageView

/** The languages the stand-in list offers: name and code. */
private val LANGUAGES = listOf(
    "English (UK)" to "en-GB",
    "English (US)" to "en-US",
    "Français" to "fr",
    "Deutsch" to "de",
    "Español" to "es",
    "Português (Brasil)" to "pt-BR"
)

/**
 * Stand-in for the UI library's language list (not served here): one row per language, the
 * current one (state.language_code, by code or name) in bold. Picking another asks the state's
 * listener to confirm it (showLanguageSheet); once confirmed it becomes the current one.
 */
@Composable
fun LanguageScreen(view: AMSLanguageView, state: LanguageTitleBarState) {
    var current by remember { mutableStateOf(state.language_code) }
    Column(Modifier.fillMaxSize()) {
        for ((name, code) in LANGUAGES) {
            val selected = current == code || current == name
            Text(
                text = name,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !selected) {
                        state.titleBarListener?.showLanguageSheet(name, code, state.titleBarHeading, {}, { current = code })
                    }
                    .padding(16.dp)
            )
        }
    }
}
