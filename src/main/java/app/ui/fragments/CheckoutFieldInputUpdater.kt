/*
 * Writes each string it is called with into the field's userInput, replacing the previous value.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldInputUpdater(
    private val checkoutField: CustomCheckoutField
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        checkoutField.userInput = value
    }
}
