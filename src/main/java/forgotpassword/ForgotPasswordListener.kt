/*
 * The form passes the typed email as it is; checking it and sending the link are left to the
 * implementer.
 */
package forgotpassword

/**
 * Receives what the user does on the forgot-password form: the email to send the reset link to,
 * and back.
 */
interface ForgotPasswordListener {
    fun goBack()

    fun sendResetLink(email: String)
}
