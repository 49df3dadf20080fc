package com.appmysite.baselibrary.payments

import app.colors.ColorData

/**
 * Stand-in for the UI library's payments view state (the library is not served): the continue
 * button's colours and text.
 */
class PaymentMethodsUiState {
    var buttonColor: ColorData? = null
    var buttonTextColors: List<String>? = null
    var continueText: String = ""
}
