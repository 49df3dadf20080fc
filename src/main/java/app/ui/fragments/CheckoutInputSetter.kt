/*
 * Function object that stores each string it receives as the captured checkout field's userInput.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutInputSetter(
    private val fieldRef: CustomCheckoutField
) : (String) -> Unit {

    override fun invoke(value: String) {
        fieldRef.userInput = value
    }
}
