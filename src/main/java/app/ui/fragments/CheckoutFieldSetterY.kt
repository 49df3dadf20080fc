/*
 * Exposes a custom checkout field as a string callback that hands each input to setUserInput.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldSetterY(
    val checkoutField: CustomCheckoutField
) : (String) -> Unit {
    override fun invoke(userInput: String) {
        checkoutField.setUserInput(userInput)
    }
}
