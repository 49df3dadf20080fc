package app.ui.fragments

import androidx.compose.runtime.Composable

/**
 * The edit-profile screen's compose content: draws the fragment's form.
 */
class RenderEditProfileLambda(
    val fragment: EditProfileFragment2
) {
    @Composable
    operator fun invoke() {
        fragment.renderEditProfile()
    }
}
