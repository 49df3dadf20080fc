/*
 * Stores each string it receives as the user input of the wrapped checkout field.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldInputSetter(private val checkoutField: CustomCheckoutField) : Function1<String, Unit> {
    override fun invoke(data: String) {
        checkoutField.userInput = data
    }
}
