/*
 * A mutable holder whose fields are set one by one before the form reads them; most texts default
 * to empty and the colours to null.
 */
package app.ui.login

import app.colors.ColorData
import app.ui.style.LoginStyle

/**
 * What the sign-in form shows: its texts, images, colours, layout and which sign-in ways it
 * offers. Colours are hex strings.
 */
class LoginFormConfig {
    var backgroundImage: String = ""
    var appLogo: String = ""
    var and: String = ""
    /**
     * The login button colour is a ColorData, unlike the other colours, which are strings.
     */
    var btnLoginColor: ColorData? = null
    var btnTxtColor: String? = null
    var continueTitle: String = ""
    var confirmPasswordTitle: String = ""
    var forgetPassword: String = ""
    var withFacebook: Boolean = false
    var withGoogle: Boolean = false
    /**
     * By default only email sign-in is on; Facebook and Google start off.
     */
    var withEmail: Boolean = true
    var withSeparator: Boolean = true
    var isFullScreen: Boolean = false
    var withTermsAndConditions: Boolean = false
    /**
     * The form sits centred and the social icons are circles unless these are set otherwise.
     */
    var gravity: LoginStyle.Gravity = LoginStyle.Gravity.CENTER
    var newPassword: String = ""
    var password: String = ""
    var alphaPrimary: String? = null
    var primaryColor: String? = null
    var primaryTextColorSecondary: String? = null
    var secondaryColor: String? = null
    var secondaryTextColor: String? = null
    var defaultTextColor: String? = null
    var privacy: String = ""
    var termsCondition: String = ""
    var byCreating: String = ""
    /**
     * Guest browsing and the separator are shown by default; terms and conditions are not.
     */
    var showGuestBrowsing: Boolean = true
    var socialIconShape: LoginStyle.IconShape = LoginStyle.IconShape.CIRCLE
    var fontSize: String = ""
    var loginSignupScreenText: String = ""
    var parentFont: String = ""
    var anEmailError: String = ""
    var emailError: String = ""
    var emptyPasswordError: String = ""
}
