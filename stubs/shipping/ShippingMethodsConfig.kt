package shipping

import app.colors.ColorData

/**
 * Stand-in for the UI library's shipping-methods view settings (the library is not served): the
 * button colours and the continue button's label.
 */
class ShippingMethodsConfig {
    var buttonColor: ColorData? = null
    var buttonTextColors: MutableList<String> = mutableListOf()
    var continueLabel: String = ""
}
