package com.appmysite.baselibrary.login

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.ui.login.LoginFormConfig
import app.ui.login.LoginListener
import app.ui.style.LoginStyle

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Stand-in for the UI library's sign-in form view (not served here), drawn with plain views: the
 * screen's text, the email field, the password field once the email is known, the continue
 * button, the forgot-password and terms links, guest browsing and the social buttons that its
 * LoginFormConfig turns on. What the user types goes to its LoginListener.
 *
 * Continue first asks the listener to verify the email; the screen answers through
 * loginButton.setLoading(newAccount): false (an account has that email) asks for the password
 * and signs in (loginWithEmail), true (no account) asks for a new password and registers
 * (register). Google starts the play-services sign-in for the screen with request code 102.
 */
class AMSLoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: LoginListener? = null
    private var config = LoginFormConfig()

    /** Null until the verify answer came back for the email in the field. */
    private var newAccount: Boolean? = null

    private val screenText = TextView(context)
    private val emailField = EditText(context)
    private val passwordField = EditText(context)
    private val errorText = TextView(context)
    val loginButton = AMSLoginButton(context) { onVerified(it) }
    private val forgotPassword = TextView(context)
    private val separator = View(context)
    private val facebookButton = Button(context)
    private val googleButton = Button(context)
    private val termsText = TextView(context)
    private val guestButton = TextView(context)

    init {
        orientation = VERTICAL
        val pad = (24 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        emailField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        passwordField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordField.visibility = GONE
        errorText.setTextColor(Color.RED)
        errorText.visibility = GONE
        separator.setBackgroundColor(Color.LTGRAY)
        facebookButton.text = "Facebook"
        googleButton.text = "Google"
        guestButton.text = "Skip"
        listOf(screenText, emailField, passwordField, errorText, loginButton, forgotPassword).forEach { addView(it) }
        addView(separator, LayoutParams(LayoutParams.MATCH_PARENT, 2))
        listOf(facebookButton, googleButton, termsText, guestButton).forEach { addView(it) }

        emailField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Another email needs its own verify answer.
                if (newAccount != null) {
                    newAccount = null
                    passwordField.visibility = GONE
                }
            }
        })
        loginButton.setOnClickListener { onContinue() }
        forgotPassword.setOnClickListener { listener?.openSignUpScreen() }
        facebookButton.setOnClickListener { listener?.loginWithFacebook() }
        googleButton.setOnClickListener { startGoogleSignIn() }
        termsText.setOnClickListener { listener?.openTermsAndConditions() }
        guestButton.setOnClickListener { listener?.openHome() }
    }

    fun setListener(listener: LoginListener) {
        this.listener = listener
    }

    fun setLoginConfig(config: LoginFormConfig) {
        this.config = config
        gravity = when (config.gravity) {
            LoginStyle.Gravity.TOP -> Gravity.TOP
            LoginStyle.Gravity.BOTTOM -> Gravity.BOTTOM
            LoginStyle.Gravity.CENTER -> Gravity.CENTER_VERTICAL
        }
        screenText.text = config.loginSignupScreenText
        screenText.visibility = if (config.loginSignupScreenText.isEmpty()) GONE else VISIBLE
        emailField.hint = config.confirmPasswordTitle
        passwordField.hint = config.password
        loginButton.text = config.continueTitle
        config.btnLoginColor?.colors?.firstOrNull()?.let { hex -> parse(hex)?.let { loginButton.setBackgroundColor(it) } }
        config.btnTxtColor?.let { hex -> parse(hex)?.let { loginButton.setTextColor(it) } }
        forgotPassword.text = config.forgetPassword
        listOf(emailField, loginButton, forgotPassword).forEach { it.visibility = if (config.withEmail) VISIBLE else GONE }
        separator.visibility = if (config.withSeparator) VISIBLE else GONE
        facebookButton.visibility = if (config.withFacebook) VISIBLE else GONE
        googleButton.visibility = if (config.withGoogle) VISIBLE else GONE
        termsText.text = "${config.byCreating} ${config.termsCondition} ${config.and} ${config.privacy}"
        termsText.visibility = if (config.withTermsAndConditions) VISIBLE else GONE
        guestButton.visibility = if (config.showGuestBrowsing) VISIBLE else GONE
    }

    private fun onContinue() {
        val email = emailField.text.toString().trim()
        val password = passwordField.text.toString()
        val error = when {
            email.isEmpty() -> config.anEmailError
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> config.emailError
            newAccount != null && password.isEmpty() -> config.emptyPasswordError
            else -> null
        }
        errorText.text = error
        errorText.visibility = if (error == null) GONE else VISIBLE
        if (error != null) return
        when (newAccount) {
            null -> listener?.verifyUser(email)
            true -> listener?.register(email, password)
            false -> listener?.loginWithEmail(email, password)
        }
    }

    private fun onVerified(isNewAccount: Boolean) {
        newAccount = isNewAccount
        passwordField.hint = if (isNewAccount) config.newPassword else config.password
        passwordField.visibility = VISIBLE
        passwordField.requestFocus()
    }

    private fun startGoogleSignIn() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        val fragment = FragmentManager.findFragment<Fragment>(this)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(GoogleSignIn.getClient(context, options).signInIntent, 102)
    }

    private fun parse(hex: String): Int? = try {
        Color.parseColor(hex)
    } catch (e: IllegalArgumentException) {
        null
    }
}

/**
 * The sign-in form's continue button. setLoading hands it the verify answer (see AMSLoginView).
 */
class AMSLoginButton(context: Context, private val onVerified: (Boolean) -> Unit) : Button(context) {
    fun setLoading(loading: Boolean) = onVerified(loading)
}
