package app.ui.fragments

import androidx.compose.runtime.Composer

class RenderEditProfileLambda(
    val fragment: EditProfileFragment2,
    val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, unused: Int) {
        // Sets the lowest bit of changed. The composer's own int argument is ignored.
        fragment.renderEditProfile(composer, changed or 1)
    }
}
