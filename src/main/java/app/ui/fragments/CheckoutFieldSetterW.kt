/*
 * Turns a custom checkout field into a string callback, and each call passes the text to
 * setUserInput.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldSetterW(
    val checkoutField: CustomCheckoutField
) : (String) -> Unit {
    override fun invoke(userInput: String) {
        checkoutField.setUserInput(userInput)
    }
}
