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
)
