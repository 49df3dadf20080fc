/*
 * Holds the edit-profile form under a ConstraintLayout root: the title bar, the save button, the
 * email and name inputs, the progress bar, and the TextInputLayouts for first and last name, which
 * are fields separate from their inputs. The caller passes in every view, and getRoot returns the
 * ConstraintLayout.
 */
package databinding

import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

import com.appmysite.baselibrary.titlebar.AMSTitleBar

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Binding of fragment_edit_profile (the XML edit-profile form): title bar, save button, the
 * email and name fields with their layouts, and the progress bar.
 */
class FragmentEditProfileBinding(
    private val rootView: ConstraintLayout,
    val titleBar: AMSTitleBar,
    val saveButton: AppCompatButton,
    val emailInput: TextInputEditText,
    val firstNameInput: TextInputEditText,
    val lastNameInput: TextInputEditText,
    val progressBar: ProgressBar,
    val firstNameLayout: TextInputLayout,
    val lastNameLayout: TextInputLayout
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
