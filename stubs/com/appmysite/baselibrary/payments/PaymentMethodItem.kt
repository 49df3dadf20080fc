package com.appmysite.baselibrary.payments

/**
 * Stand-in for the UI library's payment-method row model (the library is not served): the
 * gateway id and the title shown.
 */
class PaymentMethodItem {
    var id: String = ""
    var title: String = ""
}
