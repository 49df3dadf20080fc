/*
 * Callback that stores each string it receives as the given checkout field's user input, replacing
 * any earlier input.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldUpdater2(private val checkoutField: CustomCheckoutField) : (String) -> Unit {
    override fun invoke(data: String) {
        checkoutField.userInput = data
    }
}
