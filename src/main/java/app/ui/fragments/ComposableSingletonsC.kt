package app.ui.fragments

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Empty text placeholder
val ComposableSingletonsC: @Composable () -> Unit = {
    Text(text = "")
}
