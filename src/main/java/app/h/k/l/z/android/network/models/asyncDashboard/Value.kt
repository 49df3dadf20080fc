package app.h.k.l.z.android.network.models.asyncDashboard

/**
 * One store item as the server sends it: a product or variation, a post, a page or a blog/product
 * category (dashboard section values, product lists, related and recently viewed products).
 */
data class Value(
    var id: Int = 0,
    var parent_id: Int? = null,
    val parent: Int = 0,
    val name: String? = null,
    val title: Title = Title(),
    val slug: String? = null,
    val link: String? = null,
    val permalink: String? = null,
    val target_url: String? = null,
    val image_src: String? = null,
    val featured_image_src: String? = null,
    val date: String = "",
    val type: String = "",
    val status: String? = null,
    val featured: Boolean = false,
    val images: ArrayList<Image>? = null,
    val attributes: ArrayList<Attribute>? = null,
    val default_attributes: List<DefaultAttribute>? = null,
    val variations: List<Int>? = null,
    val ams_default_variation_id: Int = 0,
    val categories: List<Category>? = null,
    val related_ids: List<Int> = emptyList(),
    val price: String? = null,
    val regular_price: String? = null,
    val sale_price: String? = null,
    val on_sale: Boolean = false,
    val ams_product_discount_percentage: Double = 0.0,
    val average_rating: String? = null,
    val rating_count: Int = 0,
    val stock_quantity: Int? = null,
    val stock_status: String? = null,
    val manage_stock: Any? = null,
    val purchasable: Any? = null,
    val sold_individually: Boolean = false,
    val sku: String? = null,
    val external_url: String = "",
    val button_text: String? = null,
    val short_description: String = "",
    val description: String = "",
    val meta_data: List<MetaData>? = null
)

/** A post or page title as the server renders it (may hold HTML). */
data class Title(val rendered: String? = null)

/** A category a product belongs to. */
data class Category(val id: Int = 0, val name: String? = null)

/** The attribute option a variable product preselects. */
data class DefaultAttribute(val name: String? = null, val option: String? = null)

/** One product meta entry; its value may be a number, a string or an object. */
data class MetaData(val key: String? = null, val value: Any? = null)
