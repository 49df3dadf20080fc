/*
 * Mutable holder that the screen fills before drawing the form: texts start as empty strings and
 * colours as null until set, and nothing here checks or derives a value.
 */
package forgotpassword

import app.colors.ColorData

/**
 * What the forgot-password form shows: its texts, error texts, background, layout and colours
 * (hex strings).
 */
class ForgotPasswordFormState {
    var title: String = ""
    var description: String = ""
    var emailLabel: String = ""
    var continueLabel: String = ""
    var anEmailError: String = ""
    var emailError: String = ""
    var backgroundImage: String = ""
    var layout: String = ""
    /**
     * Button colours as a ColorData object, beside the plain hex string in buttonColors.
     */
    var buttonColorSet: ColorData? = null
    var buttonColors: String? = null
    var buttonTextColors: String? = null
    var primaryColors: String? = null
    var secondaryColors: String? = null
    var primaryTextColors: String? = null
    var secondaryTextColors: String? = null
    var opacityColors: String? = null
    var signupTextColors: String? = null
}
