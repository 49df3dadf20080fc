/*
 * Extends FragmentContract, so an implementer also supplies the form's navigation and the Facebook
 * sign-in.
 */
package app.ui.login

/**
 * Receives what the user does on the sign-in form: the typed email and password, and the social
 * sign-in buttons.
 */
interface LoginListener : FragmentContract {
    fun onCancel()

    fun verifyUser(email: String)

    fun register(username: String, email: String)

    fun loginWithEmail(email: String, password: String)

    fun loginWithFacebook()
}
