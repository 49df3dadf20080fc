/*
 * Shows the language picker: onViewCreated builds a LanguageTitleBarState and renders
 * LanguageScreen inside the AMSLanguageView's compose view. When the screen asks to switch
 * language, showLanguageSheet opens an AccountActionSheet and attaches a LanguageConfirmListener
 * to it. On confirm, the listener runs the screen's confirm action, saves the chosen code and name
 * in the "CMS_SHARED_PREFERENCES" preferences and starts AnimationActivity, and any other close
 * only runs the cancel action. The title bar's left button is passed to handleLeftButtonClick.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import app.data.SplashRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.AnimationActivity
import app.ui.callbacks.DismissCallback
import app.viewmodel.BaseFragment
import com.appmysite.baselibrary.language.AMSLanguageView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import databinding.LanguageBinding
import language.LanguageScreen
import language.LanguageTitleBarListener
import language.LanguageTitleBarState
import language.LanguageViewListener
import di.ServiceLocator
import viewmodel.SplashViewModel

class LanguageFragment :
    BaseFragment<SplashViewModel, LanguageBinding, SplashRepository>(),
    Animation.AnimationListener, TitleBarListener, LanguageViewListener {
    /**
     * Handles the confirmation sheet's answer. Confirm stores the choice and opens
     * AnimationActivity, and any other close only runs cancelAction.
     */
    inner class LanguageConfirmListener(
        private val confirmAction: () -> Unit,
        private val sheet: AccountActionSheet,
        private val fragment : LanguageFragment,
        private val languageCode : String,
        private val languageName : String,
        private val cancelAction : () -> Unit
    ) : DismissCallback {
        /**
         * The screen's confirm action runs before the sheet closes and before anything is saved.
         */
        override fun onConfirmed() {
            confirmAction.invoke()
            // With the callback cleared first, closing the sheet can no longer reach onDismissed
            // through this listener, so a confirmed choice does not also run the cancel action.
            sheet.dismissCallback = null
            sheet.dismiss()
            // The split keeps only the part before the first "-", so "pt-BR" is stored as "pt".
            val codeEditor = fragment.requireContext()
                .getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .edit()
                .putString(
                    "selected_language_code",
                    languageCode.split("-").toTypedArray()[0]
                )
            // apply updates the in-memory preferences right away and writes them to disk in the
            // background, so the activity started below already reads the new values.
            codeEditor.apply()
            // The name is stored under two keys. The "language" key is the one onViewCreated reads
            // back as the current language.
            val nameEditor = fragment.requireContext()
                .getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .edit()
                .putString(
                    "selected_language_name",
                    languageName
                )
                .putString("language", languageName)
            nameEditor.apply()
            // Starts AnimationActivity after both edits are applied, and this fragment stays where
            // it is.
            fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    AnimationActivity::class.java
                )
            )
        }

        override fun onDismissed() {
            cancelAction.invoke()
        }
    }

    override fun getFragmentApplication(): Application = requireActivity().application

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val languageView = binding.amsLanguageView
        val state = LanguageTitleBarState()
        state.titleBarListener = this
        state.titleBarOptions = AMSTitleBar.TitleBarOptions.BACK
        state.titleBarHeading = resources.getString(R.string.language)
        // The "language" key holds the language name saved by LanguageConfirmListener, and it
        // reads as an empty string before any choice is made.
        state.language_code = requireContext().getSharedPreferences(
            "CMS_SHARED_PREFERENCES",
            Context.MODE_PRIVATE
        ).getString("language", "").toString()
        // Falls back to NONE when the state has no left-button option.
        languageView.amsTitleBar.setLeftButton(state.titleBarOptions ?: AMSTitleBar.TitleBarOptions.NONE)
        languageView.amsTitleBar.setTitleBarHeading(state.titleBarHeading)
        languageView.amsTitleBar.setTitleBarListener(LanguageTitleBarListener(state))
        // LanguageScreen gets both the view and the shared state, so the screen and the title bar
        // listener work from the same LanguageTitleBarState.
        languageView.amsComposeView.setContent { LanguageScreen(languageView, state) }
    }

    override fun createPresenter() = SplashRepository(ServiceLocator.get(apiClient))

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun createBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): LanguageBinding {
        val view = layoutInflater.inflate(
            R.layout.fragment_language_compose,
            container,
            false
        )
        // The layout must contain an AMSLanguageView, or creating the binding throws with that
        // view's resource name. The root must be a ConstraintLayout for the cast below.
        val titleBar = view.findViewById<AMSLanguageView>(R.id.ams_language_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.ams_language_view)
            )

        return LanguageBinding(
            view as ConstraintLayout, titleBar
        )
    }

    /**
     * Passes the pressed option and this fragment to handleLeftButtonClick.
     */
    override fun onTitleBarLeftClick(titleBarOptions: AMSTitleBar.TitleBarOptions) {
        handleLeftButtonClick(titleBarOptions, this)
    }

    /**
     * Gives code outside the title bar the same path as a title bar click.
     */
    fun onLeftButtonPressed(titleBarOptions: AMSTitleBar.TitleBarOptions) {
        onTitleBarLeftClick(titleBarOptions)
    }

    /**
     * Required by LanguageViewListener, and heading changes need no action here, nor do the shown
     * and hidden events below.
     */
    override fun onLanguageHeadingChanged(languageHeading: String) {
    }

    override fun onLanguageViewShown() {
    }

    override fun showLanguageSheet(
        languageName: String,
        languageCode: String,
        languageTitle: String,
        onLanguageChangeCancel: () -> Unit,
        onLanguageChangeConfirm: () -> Unit
    ) {
        val view = AccountActionSheet()
        val bundle = Bundle()
        // The "bottom_sheet_screen" argument is set to "language" for the sheet's own use.
        bundle.putString("bottom_sheet_screen", "language")
        view.arguments = bundle
        val fragment = view
        view.show(
            requireActivity().supportFragmentManager,
            fragment.tag
        )
        // Set right after show() is called, and it links the sheet's answer to the screen's
        // confirm and cancel lambdas and to the chosen language.
        fragment.dismissCallback = LanguageConfirmListener(
            onLanguageChangeConfirm,
            fragment,
            this@LanguageFragment,
            languageCode,
            languageName,
            onLanguageChangeCancel
        )
    }

    override fun onLanguageViewHidden() {
    }

    /**
     * Required by Animation.AnimationListener, and no animation event triggers any action here.
     */
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
