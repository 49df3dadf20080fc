/*
 * Wraps a custom checkout field as a string callback that stores each input on it.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldSetter3(
    val checkoutField: CustomCheckoutField
) : (String) -> Unit {
    override fun invoke(userInput: String) {
        checkoutField.setUserInput(userInput)
    }
}
