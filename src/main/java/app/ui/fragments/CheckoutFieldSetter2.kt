/*
 * A String callback that writes every string it receives into the field's userInput.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CheckoutFieldSetter2(private val field: CustomCheckoutField) :
    Function1<String, Unit> {
    override fun invoke(data: String) {
        field.userInput = data
    }
}
