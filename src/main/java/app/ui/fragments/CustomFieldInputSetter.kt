/*
 * Stores each string it is invoked with as the field's userInput, replacing the previous value.
 */
package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

class CustomFieldInputSetter(val field: CustomCheckoutField) : (String) -> Unit {
    override fun invoke(data: String) {
        field.userInput = data
    }

}
