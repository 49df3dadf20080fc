package com.appmysite.baselibrary.payments

/**
 * Stand-in for the UI library's payments listener (the library is not served): called when the
 * continue button of the payments view is pressed, with the chosen row.
 */
interface PaymentMethodSelectionListener {
    fun onPaymentMethodSelected(paymentMethod: PaymentMethodItem)
}
