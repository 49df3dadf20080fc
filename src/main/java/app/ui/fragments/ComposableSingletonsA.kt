package app.ui.fragments

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Empty text placeholder
val ComposableSingletonsA: @Composable () -> Unit = {
    Text(text = "")
}
