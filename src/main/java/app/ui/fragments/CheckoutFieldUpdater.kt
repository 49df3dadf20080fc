package app.ui.fragments

import app.h.k.l.z.android.network.models.checkoutFields.CustomCheckoutField

/**
 * Updates the user input for a [CustomCheckoutField].
 *
 * When invoked, it sets the `userInput` property of the [CustomCheckoutField] object to the provided string value.
 */
class CheckoutFieldUpdater(private val checkoutField: CustomCheckoutField): (String)->Unit {
    /**
     * Each call overwrites the previous input, and an empty string is stored as given.
     */
    override fun invoke(data: String) {
        checkoutField.userInput = data
    }

}
