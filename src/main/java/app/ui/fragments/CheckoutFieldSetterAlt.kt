/*
 * Callback that stores each string it receives as the wrapped checkout field's user input.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldSetterAlt(private val field: CustomCheckoutField) : (String) -> Unit {
    override fun invoke(input: String) {
        field.userInput = input
    }
}
