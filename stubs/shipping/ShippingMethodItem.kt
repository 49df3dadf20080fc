package shipping

/**
 * Stand-in for the UI library's shipping-method row model (the library is not served): one
 * method offered for the address, with its cost (tax included) and currency symbol.
 */
class ShippingMethodItem {
    var id: String? = null
    var title: String? = null
    var methodId: String? = null
    var cost: String = ""
    var symbol: String = ""
}
