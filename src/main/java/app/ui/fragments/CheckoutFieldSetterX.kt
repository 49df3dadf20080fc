/*
 * Adapts a custom checkout field to a string callback that saves every input through setUserInput.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldSetterX(
    val checkoutField: CustomCheckoutField
) : (String) -> Unit {
    override fun invoke(userInput: String) {
        checkoutField.setUserInput(userInput)
    }
}
