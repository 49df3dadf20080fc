/*
 * Stores each input string in the checkout field's userInput, replacing the previous value.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CustomFieldInputHandler (
    private val checkoutField: CustomCheckoutField
) : Function1<String, Unit> {
    override fun invoke(input: String) {
        checkoutField.userInput = input
    }
}
