package app.h.k.l.z.android.network.models.productCategory

/** One subcategory in the product category tree, with its own subcategories. */
data class Children(
    val name: String? = null,
    val term_id: Int = 0,
    val parent: Int = 0,
    val children: List<Children>? = null
)
