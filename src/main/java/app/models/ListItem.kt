/*
 * Holds one list row as mutable properties with defaults, so a paging source can start from an
 * empty item and fill it field by field. Each put-named setter is called setX from Kotlin but
 * renamed with @JvmName on the JVM, because a setX taking the same type as a property would clash
 * with that property's own generated setter. Equality, hashing and copy come from the data class
 * and cover every constructor property, including imageList.
 */
package app.models

/**
 * One row of the paged product, related-product and post lists, as the paging sources fill it for
 * the list views.
 */
data class ListItem(
    var id: String = "",
    var title: String? = null,
    var image: String? = null,
    var imageList: MutableList<String> = arrayListOf(),
    var excerpt: String = "",
    var date: String = "",
    var author: String = "",
    var link: String = "",
    var sticky: Boolean = false,
    var isPost: Boolean = false,
    var type: String = "",
    var variations: List<Int>? = null,
    var featured: Boolean = false,
    var onSale: Boolean = false,
    var stockQuantity: Int = 0,
    var ratingCount: Int = 0,
    var averageRating: String = "",
    var currencySymbol: String? = null,
    var price: String = "",
    var regularPrice: String = "",
    var salePrice: String = "",
    var priceHtml: String = "",
    var priceCheck: Boolean? = null,
    var label: String = "",
    var labelVisible: Boolean? = null,
    var showDiscountBadge: Boolean = false,
    var showDiscountPercentage: Int = 0,
    var discountPercentage: String = "",
    var discountBadgeBgColour: String = "",
    var discountBadgeTextColour: String = "",
    var showOutOfStock: Int = 0,
    var showAddToCart: Boolean = false,
    var centerCropImages: Boolean = false,
    var imageShape: String = "",
    var imageRatio: String = "",
    var webViewInterface: Boolean = false,
    var webViewEnabled: Boolean = false,
    var isCartLoaded: Boolean = false,
    var inCart: Boolean = false,
    var cartQuantity: Int = 0
) {
    /**
     * Writes title, since the name has no field of its own; reading it back means reading title.
     */
    @JvmName("putName")
    fun setName(name: String?) {
        this.title = name
    }

    /**
     * Writes image only; imageList is left as it was.
     */
    @JvmName("putImageUrl")
    fun setImageUrl(imageUrl: String?) {
        this.image = imageUrl
    }

    @JvmName("putStockQuantity")
    fun setStockQuantity(stockQuantity: Int) {
        this.stockQuantity = stockQuantity
    }

    @JvmName("putFeatured")
    fun setFeatured(featured: Boolean) {
        this.featured = featured
    }

    @JvmName("putRatingCount")
    fun setRatingCount(ratingCount: Int) {
        this.ratingCount = ratingCount
    }

    @JvmName("putAverageRating")
    fun setAverageRating(averageRating: String) {
        this.averageRating = averageRating
    }

    @JvmName("putOnSale")
    fun setOnSale(onSale: Boolean) {
        this.onSale = onSale
    }

    /**
     * Same effect as assigning id directly; only the JVM name differs, as putId.
     */
    @JvmName("putId")
    fun setId(id: String) {
        this.id = id
    }

    @JvmName("putWebViewInterface")
    fun setWebViewInterface(webViewInterface: Boolean) {
        this.webViewInterface = webViewInterface
    }

    @JvmName("putDiscountBadgeBgColour")
    fun setDiscountBadgeBgColour(discountBadgeBgColour: String) {
        this.discountBadgeBgColour = discountBadgeBgColour
    }

    @JvmName("putDiscountBadgeTextColour")
    fun setDiscountBadgeTextColour(discountBadgeTextColour: String) {
        this.discountBadgeTextColour = discountBadgeTextColour
    }

    @JvmName("putShowOutOfStock")
    fun setShowOutOfStock(showOutOfStock: Int) {
        this.showOutOfStock = showOutOfStock
    }

    @JvmName("putPrice")
    fun setPrice(price: String) {
        this.price = price
    }

    @JvmName("putRegularPrice")
    fun setRegularPrice(regularPrice: String) {
        this.regularPrice = regularPrice
    }

    /**
     * Stores the formatted text in salePrice, not in price, so price keeps whatever setPrice gave
     * it.
     */
    @JvmName("putFormattedPrice")
    fun setFormattedPrice(formattedPrice: String) {
        this.salePrice = formattedPrice
    }

    /**
     * Writes the same regularPrice field as setRegularPrice, so whichever of the two runs last
     * decides it. For example, setRegularPrice("10") followed by this call with "$10.00" leaves
     * "$10.00".
     */
    @JvmName("putFormattedRegularPrice")
    fun setFormattedRegularPrice(formattedRegularPrice: String) {
        this.regularPrice = formattedRegularPrice
    }

    @JvmName("putLabel")
    fun setLabel(label: String) {
        this.label = label
    }

    /**
     * Null is kept as null, apart from false, because the field is a nullable Boolean.
     */
    @JvmName("putLabelVisible")
    fun setLabelVisible(labelVisible: Boolean?) {
        this.labelVisible = labelVisible
    }

    @JvmName("putShowDiscountPercentage")
    fun setShowDiscountPercentage(showDiscountPercentage: Int) {
        this.showDiscountPercentage = showDiscountPercentage
    }

    @JvmName("putWebViewEnabled")
    fun setWebViewEnabled(webViewEnabled: Boolean) {
        this.webViewEnabled = webViewEnabled
    }

    @JvmName("putShowAddToCart")
    fun setShowAddToCart(showAddToCart: Boolean) {
        this.showAddToCart = showAddToCart
    }

    /**
     * Writes centerCropImages; the method and property names differ.
     */
    @JvmName("putCenterCrop")
    fun setCenterCrop(centerCrop: Boolean) {
        this.centerCropImages = centerCrop
    }

    @JvmName("putImageShape")
    fun setImageShape(imageShape: String) {
        this.imageShape = imageShape
    }

    @JvmName("putImageRatio")
    fun setImageRatio(imageRatio: String) {
        this.imageRatio = imageRatio
    }

    @JvmName("putInCart")
    fun setInCart(inCart: Boolean) {
        this.inCart = inCart
    }

    @JvmName("putCartQuantity")
    fun setCartQuantity(cartQuantity: Int) {
        this.cartQuantity = cartQuantity
    }

    /**
     * Returns the list itself, not a copy. Adding to it changes this item, and because imageList
     * is a constructor property, its equals and hashCode change too.
     */
    @JvmName("imageListOf")
    fun getImageList(): MutableList<String> = imageList

    /**
     * Only ever switches the badge on; turning it off takes a direct write to showDiscountBadge.
     */
    fun enableDiscountBadge() {
        showDiscountBadge = true
    }
}
