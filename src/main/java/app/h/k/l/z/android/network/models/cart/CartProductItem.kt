/*
 * One cart line kept as mutable properties: display name, prices and quantity as strings, stock,
 * sale and rating flags, and two product Value slots, value and originalProduct. Each set-function
 * below only assigns its property, so calling one is the same as assigning directly; nothing is
 * checked or converted here.
 */
package app.h.k.l.z.android.network.models.cart

import app.h.k.l.z.android.network.models.asyncDashboard.Value

/**
 * One line of the locally stored cart: the product, its display prices and quantity.
 */
data class CartProductItem(
    var id: Int = 0,
    var variationId: String? = null,
    var name: String = "",
    var attributes: String = "",
    var quantity: String = "",
    var price: String = "",
    var oldPrice: String = "",
    var imageUrl: String = "",
    var points: Int = 0,
    var stockStatus: String? = null,
    var inStock: Boolean = false,
    var stockStatusVisible: Boolean = false,
    var onSale: Boolean = false,
    var ratingCount: Int = 0,
    var averageRating: String = "",
    var value: Value? = null,
    var originalProduct: Value? = null
) {
    /**
     * Kotlin already compiles the var id to a JVM setter named setId, so a function of that name
     * would clash in bytecode; JvmName gives it the JVM name putId, and every setter below follows
     * the same pattern.
     */
    @JvmName("putId")
    fun setId(id: Int) {
        this.id = id
    }

    @JvmName("putName")
    fun setName(name: String) {
        this.name = name
    }

    @JvmName("putQuantity")
    fun setQuantity(quantity: String) {
        this.quantity = quantity
    }

    @JvmName("putPrice")
    fun setPrice(price: String) {
        this.price = price
    }

    @JvmName("putOldPrice")
    fun setOldPrice(oldPrice: String) {
        this.oldPrice = oldPrice
    }

    @JvmName("putImageUrl")
    fun setImageUrl(imageUrl: String) {
        this.imageUrl = imageUrl
    }

    @JvmName("putPoints")
    fun setPoints(points: Int) {
        this.points = points
    }

    @JvmName("putStockStatus")
    fun setStockStatus(stockStatus: String?) {
        this.stockStatus = stockStatus
    }

    @JvmName("putOnSale")
    fun setOnSale(onSale: Boolean) {
        this.onSale = onSale
    }

    @JvmName("putValue")
    fun setValue(value: Value?) {
        this.value = value
    }

    @JvmName("putOriginalProduct")
    fun setOriginalProduct(originalProduct: Value?) {
        this.originalProduct = originalProduct
    }
}
